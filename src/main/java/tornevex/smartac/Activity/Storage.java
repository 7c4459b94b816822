/*
 * Resolves the app's "SmartAC" folders under Pictures and Documents, creates them when absent and
 * caches their paths in static fields, so setHomeDir and setDocuDir must run before the getters
 * return anything but "". On API level 29 the folders sit in the app-specific external files area,
 * on other levels in the shared public directories. It also logs external storage size and maps
 * the storage state to an error message resource.
 */
package tornevex.smartac.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

public final class Storage {
    private static final String TAG = "Storage";
    private static String homeDir = "";
    private static String docuDir = "";
    public static String getHomeDir() { return homeDir; }
    public static void setHomeDir(Context context) {
        // Only API level 29 exactly takes the app-specific branch; every other level uses the
        // public Pictures directory.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
            homeDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/SmartAC";
        else
            homeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/SmartAC";
        File folder = new File(homeDir);
        // mkdirs also creates missing parents; homeDir keeps the path even if creation fails, and
        // only a successful creation is logged.
        if (!folder.isDirectory()) {
            // フォルダが存在しない場合は作成する
            if (folder.mkdirs())
                MyLog.d("["+(new Exception()).getStackTrace()[0].getLineNumber()+"] Directory create filePath: "+homeDir);
        }
        MyLog.d("setHomeDir="+homeDir);
        logSize();
    }

    public static String getDocuDir() { return docuDir; }
    public static void setDocuDir(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
            docuDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/SmartAC";
        else
            docuDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+"/SmartAC";
        File folder = new File(docuDir);
        if (!folder.isDirectory()) {
            // フォルダが存在しない場合は作成する
            if (folder.mkdirs())
                MyLog.d("["+(new Exception()).getStackTrace()[0].getLineNumber()+"] Directory create filePath: "+docuDir);
        }
    }

    public static void logSize() {
        String path, path2;
        path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path2 = Environment.getExternalStorageDirectory().getPath();
        MyLog.d("getAbsolutePath() "+path);
        MyLog.d("getPath() "+path2);

        StatFs statFs = new StatFs(path);        // StatFsのコンストラクタにディレクトリを指定

        long size = statFs.getBlockSize();
        long count = statFs.getBlockCount();
        long avail = statFs.getAvailableBlocks();   // getBlockCountLongはAPI18から。。。

        // Byte totals divided by 1024 give KB; e.g. 4096-byte blocks times 1,000,000 blocks gives
        // 4,000,000 KB. Both products are computed in long.
        long disk_total = count*size/1024;
        long disk_free  = avail*size/1024;

        MyLog.d("["+(new Exception()).getStackTrace()[0].getLineNumber()+"] BLK="+size+"B TOTAL="+disk_total+"KB FREE="+disk_free+"KB");
    }
    public static int getState() {
        //! Check whether external storage is ready
        String state = Environment.getExternalStorageState();
        MyLog.d("["+(new Exception()).getStackTrace()[0].getLineNumber()+"] getExternalStorageState="+state);
        // Returns 0 when mounted read-write, otherwise a string resource id: the read-only message
        // for MEDIA_MOUNTED_READ_ONLY and the not-mounted message for any other state.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ?
                R.string.err_external_storage_read_only :
                R.string.err_external_storage_not_mounted;
        }
        return 0;
    }
}
