/*
 * Holds one AC measurement result with its user, report items, location and device name, and moves
 * it between memory, a key-value text file, a JPEG picture and mail text. A result is filled
 * through the setters. savePicture then writes the camera JPEG to a fixed temporary file, and
 * saveResult writes the text file and renames that temporary picture to a name built from the AC
 * date and time, so setAcTime must come first. loadFromFile resets the data fields and refills
 * them from such a text file, recording its path in selfPath. selfPath, whose extension marks
 * whether the result was sent, ties the object to its file for renameToSent and delete.
 */
package tornevex.smartac.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

public class AcResult implements Serializable {
    private static final String TAG = "AcResult";
    private static final long serialVersionUID = 1L;

    private Context mContext;

    /**
     * Result files end in txt until renamed to snd after sending; isSent, updateToSent and
     * renameToSent all rely on this pair of extensions.
     */
    private static final String FILE_EXT_TXT = "txt";
    private static final String FILE_EXT_SND = "snd";
    /**
     * Fixed name, so each savePicture overwrites the previous unsaved picture until saveResult
     * renames it.
     */
    private static final String TEMP_PICTURE_FILE = "temp.jpg";

    private static final String DELIMITER = ":";
    /**
     * Each key prefix begins one line of the result file written by getResultText and is matched
     * with startsWith in loadFromFile, so no prefix may be the start of another.
     */
    private static final String AC_VALUE = "acvalue:";
    private static final String AC_DATE = "acdate:";
    private static final String AC_TIME = "actime:";
    private static final String USER_CODE = "usercode:";
    private static final String USER_NAME = "username:";
    private static final String REP_ITEM1 = "repitem1:";
    private static final String REP_ITEM2 = "repitem2:";
    private static final String REP_ITEM3 = "repitem3:";
    private static final String LOC_PROVIDER = "locprov:";
    private static final String LOC_DATE = "locdate:";
    private static final String LOC_TIME = "loctime:";
    private static final String LOC_LAT = "loclat:";
    private static final String LOC_LNG = "loclng:";
    private static final String DEVICE_NAME = "device:";


    private String acValue;
    private String acDate;
    private String acTime;

    private String userCode;
    private String userName;
    private String repItem1;
    private String repItem2;
    private String repItem3;

    private String gpsDate;
    private String gpsTime;
    private String gpsLatitude;
    private String gpsLongitude;
    private String locProvider;
    /**
     * Not written by getResultText, so after loadFromFile it stays 0.
     */
    private long gpsTimestamp;

    private String deviceName;

    /**
     * Path of the result file this object was saved to or loaded from; while empty, isSent is
     * false and delete skips the result file.
     */
    private String selfPath;

    public boolean isSent(){
        if(selfPath!=null){
            // Sent state is judged only by the path's ending, not by the file on disk.
            return selfPath.endsWith(FILE_EXT_SND);
        }
        return false;
    }
    public void updateToSent(){
        if(selfPath!=null){
            // Changes only the stored path; renameToSent renames the file but leaves selfPath
            // alone, so callers use both to keep them in step.
            selfPath=selfPath.replace(FILE_EXT_TXT,FILE_EXT_SND);
        }
    }

    public String getSelfPath(){
        return selfPath;
    }
    /**
     * Constructor
     */
    public  AcResult(){
        initialize();
    }

    /**
     * Initialize member variables
     */
    private void initialize(){
        // Empty strings rather than null let the isEmpty checks and string building elsewhere run
        // without null checks; loadFromFile calls this to drop values of an earlier result.
        acValue ="";
        acDate ="";
        acTime ="";

        userCode ="";
        userName ="";
        repItem1="";
        repItem2="";
        repItem3="";
        locProvider = "";
        gpsDate = "";
        gpsTime = "";
        gpsLatitude = "";
        gpsLongitude = "";
        gpsTimestamp=0;
        selfPath="";
        deviceName="";
    }

    /**
     * set device name
     * @param str device name
     */
    public void setDeviceName(String str){
        deviceName=str;
    }
    /**
     * Get device name
     * @return device name
     */
    public String getDeviceName(){
        return deviceName;
    }
    /**
     * set AC Time/Date
     * @param date Date object
     */
    public void setAcTime(Date date){
        // Date and time are stored as separate display strings; file names and getAcDateTime are
        // built from them, so a result saved without this call gets the name none.
        acDate =MyDate.toDateString(date);
        acTime =MyDate.toTimeString(date);
    }
    public String getAcDate(){
        return acDate;
    }
    public String getAcTime(){
        return acTime;
    }
    public long getAcDateTime(){
        // Strips '/', ':' and spaces and parses the rest as one number of date digits followed by
        // time digits; an empty date and time, or any other leftover character, makes Long.valueOf
        // throw NumberFormatException.
        String dateTime=(acDate + acTime).replaceAll("[/: ]","");
        return Long.valueOf(dateTime);
    }

    /**
     *
     * @param value AC value with separater(ex."Ch1:10000.000, mA")
     */
    public void setAcValue(String value){
        // Splitting on colon or comma turns "Ch1:10000.000, mA" into "Ch1", "10000.000" and " mA",
        // so the value is token 1 and the unit is token 2 with its leading space kept.
        String[] token=value.split("[:,]");
        String unit="";

        // Input with neither separator gives one token and leaves the previous value untouched.
        if(token==null || token.length<=1){
            return;
        }
        acValue =token[1];
        if(token.length>2){
            unit=token[2];
        }
        AcUnit acUnit=new AcUnit();
        // The number is stored followed by whatever AcUnit returns for token 2, or for an empty
        // string when no unit is given.
        acValue +=acUnit.getUnit(unit);
    }

    /**
     * get AC result value (ex. 100.80mA)
     * @return AC result value
     */
    public String getAcValue(){
        return acValue;
    }

    /**
     * whether or not the AC result is zero
     * @return true : zero,  false : non-Zero
     */
    public boolean isValueZero(){
        if(TextUtils.isEmpty(acValue)){
            return false;
        }
        // A prefix test on the display text: "0.000mA" counts as zero, while "0.001mA" or an empty
        // value does not.
        if(acValue.startsWith("0.000")||acValue.startsWith("0000")){
            return true;
        }
        return false;
    }

    /**
     * get AC result text color depends on whether value zero/non-zero
     * @param res Resources
     * @return AC value text color
     */
    public int getAcValueTextColor(Resources res){
        // Zero readings show in mediumblue and everything else, including an empty value, in red.
        return  res.getColor(isValueZero()?R.color.mediumblue:R.color.red);
    }

    /**
     * set report values from preference
     * @param pref MyPreference
     */
    public void setFromPreference(MyPreference pref) {
        // Report items are copied only when the preference requires a report; otherwise they keep
        // their earlier values, empty for a fresh object.
        if(pref.isMustReport()){
            repItem1= pref.getValue("tenkok");
            repItem2= pref.getValue("taicho");
            repItem3= pref.getValue("tenken");
        }
    }

    /**
     * set user code
     * @param userCode
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * set user name
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * get User info (format : code:name)
     * @return
     */
    public String getUserText(){
        // Both parts are required; a code without a name gives an empty string, so the mail
        // subject then ends with a bare colon.
        if(   TextUtils.isEmpty(userCode)
                ||TextUtils.isEmpty(userName)) {
            return "";
        }
        return String.format("%s:%s",userCode,userName);
    }

    /**
     * get report items as captioned lines
     * @param res
     * @return report text, empty if no report item is set
     */
    public String getReportText(Resources res){
        // Each non-empty item becomes a caption:value line, and a line break is put only before
        // items 2 and 3, so with item 1 empty the text starts with a line break.
        if(   TextUtils.isEmpty(repItem1)
            &&TextUtils.isEmpty(repItem2)
            &&TextUtils.isEmpty(repItem3)){
            return "";
        }

        StringBuilder sb = new StringBuilder(128);
        if(!TextUtils.isEmpty(repItem1)) {
            sb.append(res.getString(R.string.rep_tenkok_caption));
            sb.append(":");
            sb.append(repItem1);
        }
        if(!TextUtils.isEmpty(repItem2)) {
            sb.append(LF);
            sb.append(res.getString(R.string.rep_taicho_caption));
            sb.append(":");
            sb.append(repItem2);
        }
        if(!TextUtils.isEmpty(repItem3)) {
            sb.append(LF);
            sb.append(res.getString(R.string.rep_tenken_caption));
            sb.append(":");
            sb.append(repItem3);
        }
    // result
        return sb.toString();
    }

    /**
     * set Location info
     * @param timestamp location Timestamp
     * @param date location Date : for display
     * @param time location Time : for display
     * @param lat location Latitude
     * @param lng location Longitude
     * @param prov location provider
     */
    public void setLocation(long timestamp, String date, String time,String lat, String lng, String prov){
        gpsTimestamp=timestamp;
        // Null or empty arguments are stored as empty strings, keeping the non-null state set up
        // by initialize.
        gpsDate=  TextUtils.isEmpty(date)?"":date;
        gpsTime=  TextUtils.isEmpty(time)?"":time;
        gpsLatitude= TextUtils.isEmpty(lat)?"":lat;
        gpsLongitude= TextUtils.isEmpty(lng)?"":lng;
        locProvider =TextUtils.isEmpty(prov)?"":prov;
    }
    /**
     * get Location timestamp
     * @return location timestamp
     */
    public long getGpsTimestamp(){
        return gpsTimestamp;
    }
    /**
     * get Location date
     * @return location date
     */
    public String getGpsDate(){
        return gpsDate;
    }
    /**
     * get Location time
     * @return location time
     */
    public String getGpsTime(){
        return gpsTime;
    }
    /**
     * get Location provider
     * @return location provider
     */
    public String getLocProvider(){
        return locProvider;
    }
    /**
     * get Location latitude
     * @return location latitude
     */
    public String getGpsLat(){
        return gpsLatitude;
    }
    /**
     * get Location longitude
     * @return location longitude
     */
    public String getGpsLng(){
        return gpsLongitude;
    }
    /**
     * whether this result had a location info
     * @return true : having location info, false : not having location info
     */
    public boolean isLocation(){
        // Only the GPS time decides whether location exists, so a result with coordinates but no
        // time is treated as having none.
        return !TextUtils.isEmpty(gpsTime);
    }

    /**
     * get geo uri of the location
     * @return
     * "geo:{GPS latitude},{GPS longitude}?z={zoom level}", empty if no location info
    */
    public String getGeoUriString(){
        if(isLocation()){
            // Latitude and longitude are inserted as the stored strings with a fixed zoom level of
            // 18.
            return String.format("geo:%s,%s?z=18",gpsLatitude,gpsLongitude);
        }
        return "";
    }

    /**
     * Generate RESULT file name. Format : yyyymmdd_hhmmss.txt
     * @return Result file name
     */
    private String getFilenameResult(){
        if(!TextUtils.isEmpty(acDate)){
            // Removes the separators from the date and time strings to form the name; only acDate
            // is checked, and without a date the name is the literal none.
            return String.format("%s_%s.txt",acDate.replace("/",""),acTime.replace(":",""));
        }
        return "none";

    }

    /**
     * Get result file full path
     * @return file full path
     */
    private String getPathResult(){
        // Result files go under the documents directory, while pictures go under the home
        // directory.
        return new StringBuilder(Storage.getDocuDir()).append(File.separator).append(getFilenameResult()).toString();
    }

    /**
     * Generate PICTURE file name. Format : yyyymmdd_hhmmss.jpg
     * @return Result file name
     */
    private String getFilenamePicture(){
        if(!TextUtils.isEmpty(acDate)) {
            return String.format("%s_%s.jpg", acDate.replace("/",""), acTime.replace(":",""));
        }
        return "none";
    }

    /**
     * Get picture file full path
     * @return file full path
     */
    public String getPathPicture(){
        return new StringBuilder(Storage.getHomeDir()).append(File.separator).append(getFilenamePicture()).toString();
    }

    /**
     * Generate temporary PICTURE file name.
     * @return Temporary file name
     */
    private String getPathPictureTemp(){
        // Used by savePicture before the result has a name; saveResult later moves this file to
        // getPathPicture.
        return new StringBuilder(Storage.getHomeDir()).append(File.separator).append(TEMP_PICTURE_FILE).toString();
    }

    /**
     * Save JPEG picture data to file
     * @param data picture binary data
     * @param camera
     * @param rotation
     * @return string-resource-ID of the error, 0 : no error
     */
    public int savePicture(byte[] data, Camera camera, int rotation) {
        // Holds 0 or the string resource ID of the first error; the file is written only while it
        // is still 0.
        int rtn=0;
        Bitmap srcBmp=null;
        Bitmap dstBmp=null;

        try {
            // decodeByteArray returns null for data it cannot decode, which maps to the decode
            // error and writes no file.
            srcBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (srcBmp == null) {
                rtn=R.string.err_image_could_not_be_decode;
            }
            else if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Rotates with filtering; for 90 degrees a 640x480 image becomes 480x640.
                Bitmap rotatedBMP = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
                        srcBmp.getHeight(), matrix, true);
                if (rotatedBMP == null) {
                    rtn=R.string.err_image_could_not_be_compress;
                }
                else{
                    dstBmp=rotatedBMP;
                }
            }
        }
        catch (IllegalArgumentException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                    + "] savePicture: " + e);
            // An IllegalArgumentException from the bitmap calls is reported as a compress error.
            rtn=R.string.err_image_could_not_be_compress;
        }

        // Returns before opening any file, so a failed decode or rotation leaves any earlier
        // temporary picture in place.
        if(rtn!=0){
            return rtn;
        }

        FileOutputStream outStream = null;
        try {
            String filename = getPathPictureTemp();
            MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                    + "] savePicture.path="+filename +" "+data.length+" bytes rotation="+rotation );
            outStream = new FileOutputStream(filename);

            boolean bmprtn;
            // dstBmp is set whenever rotation is positive and no error returned above, so it is
            // not null in this branch.
            if (rotation > 0) {
                MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                                + "] savePivture.dstBMP"
                                + " W=" + dstBmp.getWidth()
                                + " H=" + dstBmp.getHeight()
                );
                // Re-encodes the bitmap at JPEG quality 100 instead of writing the received bytes,
                // using the rotated copy whenever a rotation was applied.
                bmprtn = dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } else {
                MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                        + "] savePivture.srcBMP"
                        + " W=" + srcBmp.getWidth()
                        + " H=" + srcBmp.getHeight()
                );
                bmprtn = srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            }
            // compress returns false when it cannot write to the stream, which is reported as a
            // compress error.
            if(bmprtn){
                outStream.flush();
            }
            else{
                MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] ");
                rtn=R.string.err_image_could_not_be_compress;
            }
            outStream.close();
        } catch (FileNotFoundException e) {
            // Failing to open the temporary file, for instance when the home directory does not
            // exist, gives the file-not-found error; any other exception gives the generic one.
            rtn=R.string.err_file_not_found_exception;
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] "
                    + e.toString());
        } catch(Exception e){
            rtn=R.string.err_others;
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] "
                    + e.toString());
        } finally {
            // Closed here too, so an exception before the close above does not leave the stream open.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e1) {
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                            + "] " + e1);
                }
            }
        }

        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                + "] savePicture return " + rtn);

        // 0 means the temporary picture was written; any other value is a string resource ID for
        // the caller to show.
        return rtn;
    }

    /**
     * Generate Mail subject
     * @param res
     * @return Mail subject
     */
    public String getMailSubject(Resources res){
        StringBuilder str=new StringBuilder(128);
        // The subject is "AC:", the OK or NG mark chosen by isValueZero, a colon, then code:name
        // or nothing.
        str.append("AC:")
            .append(res.getString(isValueZero()?R.string.subject_mark_ok:R.string.subject_mark_ng))
            .append(":")
            .append(getUserText());
        return str.toString();
    }

    /**
     * Generate Mail body
     * @param res
     * @return Mail body
     */
    public String getMailBody(Resources res){
        String div="------------------------------"+LF;
        StringBuilder str=new StringBuilder(1024);

        // Result
        str.append(res.getString(R.string.sub_title_result));    str.append(LF);
        str.append(res.getString(R.string.caption_ac_date));    str.append(":");   str.append(acDate);  str.append(LF);
        str.append(res.getString(R.string.caption_ac_time));    str.append(":");   str.append(acTime);    str.append(LF);
        // The micro sign is replaced by a plain u, so a micro-unit value is written in ASCII
        // letters in the mail body.
        str.append(res.getString(R.string.caption_ac_result));  str.append(":");  str.append(getAcValue().replace("\u00b5","u"));  str.append(LF);
        // Code and name are written raw here, unlike getUserText, which blanks both when either is
        // missing.
        str.append(res.getString(R.string.caption_driver));     str.append(":");   str.append(userCode);   str.append(":");   str.append(userName);   str.append(LF);

        // Report
        String repText=getReportText(res);
        // The report section appears only when at least one report item is set.
        if(repText.length()>0){
            str.append(res.getString(R.string.sub_title_report)); str.append(LF);
            str.append(repText); str.append(LF);
        }
        // Location
        if(isLocation()){
            str.append(res.getString(R.string.sub_title_location));  str.append(LF);
            // Location captions are followed directly by their values with no colon, unlike the
            // result captions above.
            str.append(res.getString(R.string.caption_gps_time));   str.append(gpsDate);  str.append(" ");  str.append(gpsTime);  str.append(" ");  str.append(locProvider);  str.append(LF);
            str.append(res.getString(R.string.caption_gps_latitude));   str.append(gpsLatitude);  str.append(LF);
            str.append(res.getString(R.string.caption_gps_longitude));  str.append(gpsLongitude);  str.append(LF);
        }

        str.append(div);
        str.append(deviceName); str.append(LF);

        return str.toString();
    }

    /**
     * Generate Result text for saving to a file
     * @return Result text
     */
    private String getResultText(){
        // Writes every key on its own line in a fixed order, even with an empty value;
        // loadFromFile matches lines by prefix and so does not depend on that order.
        StringBuilder str = new StringBuilder(1024);

// result
        str.append(AC_DATE).append(acDate).append(LF);
        str.append(AC_TIME).append(acTime).append(LF);
        str.append(AC_VALUE).append(getAcValue()).append(LF);
        str.append(USER_CODE).append(userCode).append(LF);
        str.append(USER_NAME).append(userName).append(LF);

// report
        str.append(REP_ITEM1).append(repItem1).append(LF);
        str.append(REP_ITEM2).append(repItem2).append(LF);
        str.append(REP_ITEM3).append(repItem3).append(LF);

// location
        str.append(LOC_PROVIDER).append(locProvider).append(LF);
        str.append(LOC_DATE).append(gpsDate).append(LF);
        str.append(LOC_TIME).append(gpsTime).append(LF);
        str.append(LOC_LAT).append(gpsLatitude).append(LF);
        str.append(LOC_LNG).append(gpsLongitude).append(LF);

// device
        str.append(DEVICE_NAME).append(deviceName).append(LF);

        return str.toString();
    }

    /**
     * Platform line separator, used in both the saved file and the mail text;
     * BufferedReader.readLine accepts it when loading.
     */
    private static final String LF = System.getProperty("line.separator");

    /**
     * Write result text to RESULT file
     * @return error result (resource text id)
     */
    public int saveResult(Context context) {
        FileOutputStream fos = null;
        PrintWriter writer = null;
        OutputStreamWriter osw = null;
        boolean bret;
        int errResult=0;

        // Paths are computed once from the current date and time, so the picture renamed below and
        // the result file share the same stem.
        String fPathRes=getPathResult();
        String fPathPicTmp=getPathPictureTemp();
        String fPathPic=getPathPicture();

        String resultText=getResultText();

        // Save result to .txt
        try {
            // false overwrites an existing file, so two saves with the same date and time strings
            // write to one file.
            fos = new FileOutputStream(fPathRes,false);
            osw = new OutputStreamWriter(fos,StandardCharsets.UTF_8);
            writer = new PrintWriter(osw);

            writer.append(resultText);
            // The early return just after this flush still runs the finally block, but it skips
            // the picture rename and leaves selfPath unchanged.
            writer.flush();
            // PrintWriter keeps a write error to itself; checkError reports it.
            if (writer.checkError()) return R.string.err_others;

            // Rename Picture file (temp.jpg -> yyyyMMdd_hhmmss.jpg)
            File filePrev=new File(fPathPicTmp);
            // The temporary picture is optional; without one only the text file is written and no
            // error arises.
            if(filePrev.exists()){
                File fileNew=new File(fPathPic);
                // A failed rename keeps the saved text file and still sets selfPath; only the
                // rename error is returned.
                bret = filePrev.renameTo(fileNew);

                if(!bret){
                    errResult=R.string.err_rename_failed;
                }
            }
            // selfPath is set only after the text is written, so isSent and delete refer to a file
            // that exists.
            selfPath=fPathRes;

        } catch(FileNotFoundException e) {
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                    + "] saveResult:"+e.getMessage());
            errResult=R.string.err_file_not_found_exception;
        } finally {
            // Closing the outer writer also closes the layers beneath it; the later closes on osw
            // and fos then have nothing left to release.
            if (writer != null) {
                writer.close();
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e1) {
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                            + "] " + e1);
                }

            }
            if ( fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                            + "] " + e1);
                }
            }
        }

        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                + "] saveResult.path="+fPathRes +" "+errResult );
        // 0 on success, else the string resource ID of the rename or file-open error.
        return errResult;
    }

    /**
     * Read result text from RESULT file
     * @param res Resources
     * @param path result file path
     * @return true : success, false : failure
     */
    public boolean loadFromFile(Resources res,String path){
        FileInputStream fis=null;
        InputStreamReader isr=null;
        BufferedReader br=null;
        String line="";
        boolean bret=true;

        // Resetting first keeps keys missing from the file empty instead of holding values from
        // before.
        initialize();
        // The path is recorded before opening, so it is kept even when the file cannot be read.
        selfPath=path;
        try{
            fis = new FileInputStream(selfPath);
            // UTF-8 matches the charset saveResult writes with.
            isr = new InputStreamReader(fis,"UTF-8");
            br = new BufferedReader(isr);
            // Unknown lines are ignored and a repeated key keeps the last value read; a file with
            // no known key still returns true.
            while((line = br.readLine()) != null){
                if(line.startsWith(AC_VALUE)){
                    // Splits into at most two parts at the first colon, so values keep their own
                    // colons: "actime:12:34:56" yields "12:34:56".
                    acValue =getItem(line,":",2,1);
                }
                else if(line.startsWith(AC_DATE)){
                    acDate =getItem(line,":",2,1);
                }
                else if(line.startsWith(AC_TIME)){
                    acTime =getItem(line,":",2,1);
                }
                else if(line.startsWith(USER_CODE)){
                    userCode =getItem(line,":",2,1);
                }
                else if(line.startsWith(USER_NAME)){
                    userName =getItem(line,":",2,1);
                }
                else if(line.startsWith(REP_ITEM1)){
                    repItem1=getItem(line,":",2,1);
                }
                else if(line.startsWith(REP_ITEM2)){
                    repItem2=getItem(line,":",2,1);
                }
                else if(line.startsWith(REP_ITEM3)){
                    repItem3=getItem(line,":",2,1);
                }
                else if(line.startsWith(LOC_DATE)){
                        gpsDate =getItem(line,":",2,1);
                }
                else if(line.startsWith(LOC_TIME)){
                    gpsTime =getItem(line,":",2,1);
                }
                else if(line.startsWith(LOC_PROVIDER)){
                    locProvider =getItem(line,":",2,1);
                }
                else if(line.startsWith(LOC_LAT)){
                    gpsLatitude=getItem(line,":",2,1);
                }
                else if(line.startsWith(LOC_LNG)){
                    gpsLongitude=getItem(line,":",2,1);
                }
                else if(line.startsWith(DEVICE_NAME)){
                    deviceName=getItem(line,":",2,1);
                }

            }
        }
        catch(Exception e){
            MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                    + "] loadFromFile:"+e.getMessage());
            // Any exception, such as a missing file, makes the result false while fields read so
            // far stay set.
            bret=false;
        }
        finally {
            if(br!=null){
                try {
                    br.close();
                }
                catch(IOException e){
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                            + "] " + e);
                }
            }

            if(isr!=null){
                try {
                    isr.close();
                }
                catch(IOException e){
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                            + "] " + e);
                }
            }

            if(fis!=null){
                try {
                    fis.close();
                }
                catch(IOException e){
                    MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                            + "] " + e);
                }
            }
        }

        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                + "] loadFromFile.path="+selfPath +" "+bret );
        return bret;
    }

    /**
     * Splits line on the regex sep into at most count parts and returns part idx trimmed, or an
     * empty string when there are too few parts; ":" matches a literal colon.
     */
    private String getItem(String line,String sep,int count,int idx){
        String str="";
        String[] items=line.split(sep,count);
        if(items.length>idx) {
            str=items[idx].trim();
        }
        return str;
    }

    /**
     * Delete result and picture files
     * @return whether the result file was deleted (true if there is no result file)
    */
    public boolean delete(){
        File file;
        String strPath;

        //----------------------------------
        // delete picture file
        //----------------------------------
        strPath = getPathPicture();
        // The picture path is rebuilt from acDate and acTime, so this also works for a loaded
        // result, and a result without a date looks for a file named none.
        file=new File(strPath);
        if(file.exists()){
            // The picture's delete result is ignored; only the result file decides the return
            // value.
            file.delete();
        }
        // delete result file
        if (!TextUtils.isEmpty(selfPath)) {
            file = new File(selfPath);
            // Returns false when the file could not be deleted, including when it no longer
            // exists.
            return file.delete();
        }

        return true;
    }

    /**
     * Change extension to ".snd" (uploaded)
     * @return resource text id (0 : none, other : error)
     */
    public int renameToSent(){
        int rtn=0;
        // A path already ending in snd counts as done and returns 0 without touching the disk.
        if(isSent()){
            return 0;
        }

        File f=new File(selfPath);
        // A missing file is not an error either, so calling this after delete, or a second time
        // after a successful rename, returns 0.
        if(!f.exists()){
            return 0;
        }

        // Only this local path gets the snd extension; selfPath keeps the txt name.
        String path2=selfPath.replace(FILE_EXT_TXT,FILE_EXT_SND);

        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                + "] renameToSent.prev: " + selfPath);
        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                + "] renameToSent.post: " + path2);

        // A failed rename returns the rename error and leaves the file under its txt name.
        boolean bret=f.renameTo(new File(path2));
        if(!bret){
            rtn=R.string.err_rename_failed;
        }
        return rtn;
    }

}
