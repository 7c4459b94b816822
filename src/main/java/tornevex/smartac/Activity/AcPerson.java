/*
 * Keeps one person's code and name and stores them as a two-line UTF-8 text file in the Storage
 * document directory. savePerson builds the text with getText and writes it to the path that
 * getPath derives from the code. It records that path in selfPath only when the write succeeds.
 * loadFromFile clears the fields, parses lines starting "usercode:" and "username:", and sets
 * selfPath to the given path even when reading fails. delete acts on selfPath, so it removes the
 * last saved or loaded file, while getCount counts the matching files in the directory.
 */
package tornevex.smartac.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

public class AcPerson implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The platform line separator is used for writing; BufferedReader.readLine accepts either "\n"
	 * or "\r\n", so loading still works.
	 */
	private static final String LF = System.getProperty("line.separator");
	static private final String USER_CODE = "usercode:";
	static private final String USER_NAME = "username:";
	static private final String DELIMITER = ":";
	private static final String TAG = AcPerson.class.getSimpleName();

	private String userCode;
	private String userName;
	private String selfPath;

	public String getSelfPath() {
		return selfPath;
	}

	public AcPerson() {
		initialize();
	}

	private void initialize() {
		userName = "";
		userCode = "";
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Gives "code:name" only when both parts are non-empty, for example code "1234" and name "abc"
	 * give "1234:abc"; otherwise it gives an empty string.
	 */
	public String getUserText() {
		if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(userName)) {
			return String.format("%s:%s", userCode, userName);
		}
		return "";
	}

	public void setUserCode(String val) {
		userCode = val;
	}

	public void setUserName(String val) {
		userName = val;
	}

	private String getFilename() {
		// A code "1234" gives "_1234.txt". An empty code gives "none", which has no ".txt" and so
		// is never counted by myFilter.
		return (!TextUtils.isEmpty(userCode)) ? String.format("_%s.txt", userCode) : "none";
	}

	private String getPath() {
		return Storage.getDocuDir() + File.separator + getFilename();
	}

	private String getText() {
		// 文書の組立
		StringBuilder sb = new StringBuilder(1024);
		sb.append(USER_CODE).append(userCode).append(LF);
		sb.append(USER_NAME).append(userName).append(LF);
		return sb.toString();
	}

	// ユーザーファイル保存
	public int savePerson(Context context) {
		// 0 means success; any other value is a string resource id for the error message.
		int ret = 0;
		OutputStreamWriter ows = null;
		PrintWriter pw = null;
		FileOutputStream out = null;
		// ファイルの組立て
		final String path = getPath();
		final String text = getText();
		try {
			// false truncates any existing file, so saving replaces the whole content.
			out = new FileOutputStream(path, false);
			ows = new OutputStreamWriter(out, "UTF-8");
			pw = new PrintWriter(ows);
			pw.append(text);
			pw.flush();
			// PrintWriter keeps a write error to itself; checkError reports it.
			if (pw.checkError()) return R.string.err_others;
			// 成功
			selfPath = path;
		} catch (FileNotFoundException e) {
			// The fresh Exception's first stack frame carries the line of this log call, which
			// puts the source line into the message.
			MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] savePerson:"
					+ e.getMessage());
			ret = R.string.err_file_not_found_exception;
		} catch (UnsupportedEncodingException e) {
			MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] savePerson:"
					+ e.getMessage());
			ret = R.string.err_unsupported_encoding_exception;
		} finally {
			// FileOutputStreamクローズ
			if (pw != null)
				pw.close();
			// Closing pw already closes the wrapped writer and stream; these later closes only run
			// on streams that are already closed.
			if (ows != null) {
				try {
					ows.close();
				} catch (IOException e) {
					MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "]" + e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "]" + e);
				}
			}
		}
		// An early return from the try block, as on checkError, skips this log line.
		MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] savePerson.path=" + path + " " + ret);
		return ret;
	}

	public boolean loadFromFile(Resources resources, String path) {
		boolean ret = true;
		InputStreamReader inputStream = null;
		BufferedReader bufferedReader = null;
		FileInputStream fis = null;
		// Clearing first stops values from an earlier load surviving when the file lacks one of
		// the lines.
		initialize();
		// Set before opening, so delete() targets this path even if the load fails.
		selfPath = path;
		try {
			fis = new FileInputStream(selfPath);
			String readLine;
			inputStream = new InputStreamReader(fis, "UTF-8");
			bufferedReader = new BufferedReader(inputStream);

			while ((readLine = bufferedReader.readLine()) != null) {
				if (readLine.startsWith(USER_CODE)) {
					// The limit of 2 keeps colons inside the value: "username:a:b" splits to
					// ["username", "a:b"], and index 1 gives "a:b" after trimming.
					userCode = getItem(readLine, DELIMITER, 2, 1);
					continue;
				}
				if (readLine.startsWith(USER_NAME)) {
					userName = getItem(readLine, DELIMITER, 2, 1);
					continue;
				}
			}
		} catch (Exception e) {
			// Any failure makes the result false; fields read before the failure keep their
			// values.
			MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] loadFromFile:" + e.getMessage());
			ret = false;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		MyLog.d("loadFromFile.path=" + selfPath + " " + ret);
		return ret;
	}

	/**
	 * Returns "" when the split yields no element at index, otherwise that element trimmed.
	 */
	private String getItem(String src, String delimiter, int maxlen, int index) {
		String ret = "";
		String items[] = src.split(delimiter, maxlen);
		if (items != null) {
			if (items.length > index) {
				ret = items[index].trim();
			}
		}
		return ret;
	}

	public boolean delete() {
		boolean ret = true;
		// With no selfPath nothing is deleted and the result is true.
		if (!TextUtils.isEmpty(selfPath)) {
			File file = new File(selfPath);
			ret = file.delete();
		}
		return ret;
	}

	private class myFilter implements FilenameFilter {
		@Override
		public boolean accept(File file, String filename) {
			// Accepts "_1234.txt" and "_12345678.txt", but rejects "_123.txt", "none" and any name
			// with letters in the digit part.
			return filename.matches("^_[0-9]{4,8}\\.txt");
		}
	}

	/**
	 * Checks the path built from the current userCode, which can differ from selfPath after
	 * setUserCode.
	 */
	public boolean isExists() {
		String path = getPath();
		File file = new File(path);
		return file.exists();
	}

	public int getCount() {
		int ret = 0;
		File dir = new File(Storage.getDocuDir());
		File[] files = dir.listFiles(new myFilter());
		// listFiles returns null when the directory is missing or unreadable: no persons then.
		ret = (files == null) ? 0 : files.length;
		MyLog.d("getCount() " + ret + " in " + dir.getPath());
		return ret;
	}

}
