/*
 * Builds a multipart email and sends it through Gmail's SMTP server using STARTTLS on port 587. A
 * caller fills the recipient list, account, password, subject, body and optional attachment path
 * through the setters, may check isReady, then calls send, which runs synchronously and blocks on
 * the network. send creates a fresh authenticated session, encodes the subject and names in
 * ISO-2022-JP, adds a text part and, when the file exists, an attachment part, then hands the
 * message to Transport. Each failing step logs its exception and returns its own numeric code,
 * with 0 meaning the mail went out.
 */
package tornevex.smartac.Activity;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import tornevex.smartac.util.MyLog;

public class SendMail {

    private static final String  SMTP_HOST = "smtp.gmail.com";              // Google SMTP
    /**
     * Milliseconds; used for both the SMTP read timeout and the connection timeout in the TLS
     * session.
     */
    private static final int     TIMEOUT = 5000;
    /**
     * One charset serves the encoded subject, the display names in From and Sender, and the body
     * text; ISO-2022-JP is a 7-bit encoding, which matches the 7bit transfer encoding set on the
     * body part.
     */
    private static final String  CHARSET = "ISO-2022-JP";
    private static final boolean viaTLS = true;                   // TLS style

    /**
     * Recipients in the order added, already trimmed; duplicates are kept and each becomes its own
     * TO address.
     */
    private ArrayList<String> mAddressList;
    private String mSmtpAccount;
    private String mSmtpPassword;
    private String mBody;
    private String mSubject;
    private String mPicturePath;
    private String mUserName;
    /**
     * Passed to Session.setDebug, so JavaMail prints its SMTP protocol exchange when true.
     */
    private boolean mDebug = false;

    /**
     * initialize runs first so every string field starts empty rather than null, then the debug
     * flag is stored.
     */
    public SendMail(boolean debug)    {
        initialize();
        mDebug = debug;
    }
    private void initialize()    {
        mAddressList = new ArrayList<>();
        mSmtpPassword = "";
        mSmtpAccount = "";
        mBody = "";
        mSubject = "";
        mPicturePath = "";
        mUserName = "";
    }

    /**
     * Needs at least one recipient and a non-empty account; the password, subject and body are not
     * checked, so a true result does not mean authentication will succeed.
     */
    public boolean isReady()    {
        if (mAddressList.isEmpty() || TextUtils.isEmpty(mSmtpAccount))
            return false;
        return true;
    }

    /**
     * Blank or whitespace-only input is ignored, e.g. "  " trims to "" and adds nothing; a null
     * argument throws NullPointerException from trim.
     */
    public void addAddress(String address)    {
        if (!TextUtils.isEmpty(address.trim()))
            mAddressList.add(address.trim());
        return;
    }

    /**
     * Like the other text setters except setPicturePath, the value is trimmed, so null throws
     * NullPointerException.
     */
    public void setSmtpAccount(String sendAccount)    {
        mSmtpAccount = sendAccount.trim();
        return;
    }
    public void setSmtpPassword(String sendPassword)    {
        mSmtpPassword = sendPassword.trim();
        return;
    }
    public void setSubject(String subject)    {
        mSubject = subject.trim();
        return;
    }
    public void setBody(String body)    {
        mBody = body.trim();
        return;
    }
    /**
     * Stored as given; null and empty both mean no attachment, since send checks for either before
     * touching the file.
     */
    public void setPicturePath(String picturePath)    {
        mPicturePath = picturePath;
        return;
    }


    /**
     * A new Session is built on each call rather than the shared default instance, so these
     * properties and this authenticator apply only to the message it is given to.
     */
    private Session createSessionTLS()    {
        Properties param = new Properties();

        // SMTPサーバの設定、TLSならportは587
        param.put("mail.host", SMTP_HOST);
        param.put("mail.smtp.host", SMTP_HOST);
        param.put("mail.smtp.port", "587");
        param.put("mail.smtp.auth", "true");
        param.put("mail.smtp.starttls.enable", "true");
        // タイムアウトの設定
        param.put("mail.smtp.timeout", TIMEOUT);
        param.put("mail.smtp.connectiontimeout", TIMEOUT);
        // アカウントを表示する（パスワードは伏せる）
        MyLog.d("createSessionTLS("+mSmtpAccount+"|***)");
        // メール送信用のセッション
        Session session = Session.getInstance(
            param,
            // 認証の設定
            new Authenticator() {
                // Called by JavaMail when the server asks for login, so it reads the account and
                // password fields at send time, not when the session was created.
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(mSmtpAccount, mSmtpPassword);
                }
            });
        // JavaMailのデバッグ設定
        session.setDebug(mDebug);
        // セッションを返す
        return session;
    }

    private Session createSessionSSL()    {
        Properties param = new Properties();
        // SMTPサーバの設定、SSLならport:465
        param.put("mail.host", SMTP_HOST);
        param.put("mail.smtp.host", SMTP_HOST);
        param.put("mail.smtp.port", "465");
        param.put("mail.smtp.socketFactory.port", "465");
        param.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        param.put("mail.smtp.socketFactory.fallback", "false");
        // QUITコマンドの応答を待たずに終了させる
        param.setProperty("mail.smtp.quitwait", "false");
        // 認証の有無：ここでtrue
        param.put("mail.smtp.auth", "true");
        // アカウントを表示する（パスワードは伏せる）
        MyLog.d("createSessionSSL("+mSmtpAccount+"|***)");
        // メール送信用のセッション
        Session session = Session.getInstance(
            param,
            // 認証の設定
            new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(mSmtpAccount, mSmtpPassword);
                }
            });
        // JavaMailのデバッグ設定
        session.setDebug(mDebug);
        return session;
    }

    /**
     * メールを送信する
     */
    public int send() {
        //      * 0 --- OK
        //      * 1 --- 送信先アドレスが未設定
        //      * 4 --- 件名の設定に失敗
        //      * 5 --- 送信元(From)の設定に失敗
        //      * 6 --- 送信者(Sender)の設定に失敗
        //      * 7 --- 送信先アドレスの設定に失敗
        //      * 9-17 --- 本文・添付ファイル・日付の設定に失敗
        //      * 18 --- 送信に失敗
        MyLog.d("#send.start");
        // Checked before any session or message is built, so an empty list costs no network work.
        if (mAddressList.isEmpty()) {
            MyLog.d("#send nothing TO address");
            return 1;
        }

        // The message keeps this session, and Transport.send later uses its host, port, STARTTLS,
        // timeout and authenticator settings.
        Session mailSession = createSessionTLS();
        MimeMessage mimeMessage = new MimeMessage(mailSession);
        String subName = mSubject;

        try {
            // Turns the subject into a base64 ("B") MIME encoded-word in ISO-2022-JP so non-ASCII
            // text survives in the header.
            subName = MimeUtility.encodeText(subName, CHARSET, "B");
        } catch (UnsupportedEncodingException e) {
            // The line number comes from a new Exception's top stack frame, which is this
            // statement, so each log line points at the step that failed; the same pattern repeats
            // below.
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 4;
        }
        try {
            mimeMessage.setSubject(subName);
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 4;
        }
        try {
            // The account address doubles as From and Sender, with mUserName as the display name
            // encoded in CHARSET.
            mimeMessage.setFrom(new InternetAddress(mSmtpAccount, mUserName, CHARSET));
        } catch (MessagingException | UnsupportedEncodingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 5;
        }
        try {
            mimeMessage.setSender(new InternetAddress(mSmtpAccount, mUserName, CHARSET));
        } catch (MessagingException | UnsupportedEncodingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 6;
        }

        // One InternetAddress per list entry, each with an empty display name; a failure on any
        // entry and a failure in setRecipients both return 7.
        InternetAddress[] iAddressList = new InternetAddress[mAddressList.size()];
        for (int ix = 0; ix < mAddressList.size(); ix++) {
            try {
                iAddressList[ix] = new InternetAddress(mAddressList.get(ix), "", CHARSET);
            } catch (UnsupportedEncodingException e) {
                MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
                return 7;
            }
        }
        try {
            mimeMessage.setRecipients(Message.RecipientType.TO, iAddressList);
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 7;
        }

        // create the Multipart and add its parts to it
        Multipart multipart = new MimeMultipart("mixed");

        // create the message body part
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        // The message is a mixed multipart: this text body first, then the attachment when
        // present.
        try {
            messageBodyPart.setText(mBody, CHARSET);
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 9;
        }
        // 本文は7bitで送る
        try {
            // Marks the body as 7bit, consistent with ISO-2022-JP text, which stays within 7-bit
            // bytes.
            messageBodyPart.setHeader("Content-Transfer-Encoding", "7bit");
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 10;
        }
        // add body part1
        try {
            multipart.addBodyPart(messageBodyPart);
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 11;
        }
        // add attach file if it exists
        if (mPicturePath != null && !mPicturePath.isEmpty()) {
            File fAttachedFile = new File(mPicturePath);
            // With the path check above, the attachment is added only when the path is non-null,
            // non-empty and names an existing file; otherwise the mail goes out with the body
            // alone and no error code.
            if (fAttachedFile.exists()) {
                // create second body part
                messageBodyPart = new MimeBodyPart();
                try {
                    // FileDataSource reads the file when the message is written during sending,
                    // and derives the part's content type from the file name.
                    DataSource source = new FileDataSource(mPicturePath);
                    messageBodyPart.setDataHandler(new DataHandler(source));
                } catch (MessagingException e) {
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
                    return 13;
                }
                //メールヘッダを指定。
                try {
                    // encodeWord leaves a plain ASCII name as it is and turns other names into an
                    // encoded-word so they fit in the header.
                    messageBodyPart.setFileName(MimeUtility.encodeWord(fAttachedFile.getName()));
                } catch (MessagingException | UnsupportedEncodingException e) {
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
                    return 14;
                }
                // add body part2
                try {
                    multipart.addBodyPart(messageBodyPart);
                } catch (MessagingException e) {
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
                    return 15;
                }
            }
        }

        // put everything together
        try {
            mimeMessage.setContent(multipart);
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 16;
        }
        try {
            // Stamped just before sending, so the Date header reflects when send ran.
            mimeMessage.setSentDate(new Date());
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 17;
        }

        /******************************************************/
        /*********     Message will be sent at here   *********/
        /******************************************************/
        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] #send.sendGmail.start");
        try {
            // Connects, authenticates through the session's authenticator, sends to all TO
            // recipients and closes; login, timeout or rejection errors all come back as code 18.
            Transport.send(mimeMessage);
        } catch (MessagingException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
            return 18;
        }
        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] #send.sendGmail.end");

        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] #send.end:0");
        // 0 is returned only after Transport.send completed without throwing.
        return 0;
    }
}
