/*
 * Mutable record of one test result, with device, calibration, sensor, location, trigger, count,
 * image, user and apiuri fields, each with a getter and a setter. It holds no logic. The fields
 * are package-private, so classes in this package can read and write them without the accessors.
 */
package tornevex.smartac.Model;

import java.util.Date;

public class TestData {
    long id;
    int trigger_id;

    String device_name;
    String device_fw;
    String device_info;
    int cal_date;
    int sensor;

    String image_url;
    double lat;
    double lng;
    double trigger_amount;
    String trigger_mode;
    /**
     * Stored as the caller's Date reference by both the constructor and setTrigger_time, so later
     * changes to that object show here.
     */
    Date trigger_time;
    String trigger_unit;
    int total_count;
    int cal_count;
    int anal_term;
    /**
     * The full constructor takes no apiuri argument; only setApiuri writes this field, so it stays
     * null otherwise.
     */
    String apiuri;


    /**
     * Leaves every field at its Java default: null for strings and the Date, 0 or 0.0 for numbers,
     * until setters run.
     */
    public TestData() {
    }

    /**
     * user_id and is_hangover come last, in that order, though those fields are declared further
     * down. Every argument is assigned as is, without checks, and no apiuri argument is taken.
     */
    public TestData(long id, int trigger_id, String device_name, String device_fw, String device_info, int cal_date, int sensor,
                    String image_url, double lat, double lng, double trigger_amount, String trigger_mode, Date trigger_time, String trigger_unit, int total_count, int cal_count, int anal_term, String user_id, int is_hangover) {
        this.id = id;
        this.trigger_id = trigger_id;
        this.device_name = device_name;
        this.device_fw = device_fw;
        this.device_info = device_info;
        this.cal_date = cal_date;
        this.sensor = sensor;
        this.image_url = image_url;
        this.lat = lat;
        this.lng = lng;
        this.trigger_amount = trigger_amount;
        this.trigger_mode = trigger_mode;
        this.trigger_time = trigger_time;
        this.trigger_unit = trigger_unit;
        this.total_count = total_count;
        this.cal_count = cal_count;
        this.anal_term = anal_term;
        this.user_id = user_id;
        this.is_hangover = is_hangover;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getCal_count() {
        return cal_count;
    }

    public void setCal_count(int cal_count) {
        this.cal_count = cal_count;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_fw() {
        return device_fw;
    }

    public void setDevice_fw(String device_fw) {
        this.device_fw = device_fw;
    }

    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }

    public String getTrigger_mode() {
        return trigger_mode;
    }

    public void setTrigger_mode(String trigger_mode) {
        this.trigger_mode = trigger_mode;
    }

    public void setTrigger_time(Date trigger_time) {
        this.trigger_time = trigger_time;
    }

    public Date getTrigger_time() {
        return trigger_time;
    }

    /**
     * Declared after the accessors, yet set by the full constructor like the fields above.
     */
    int is_hangover;
    String user_id;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }


    public String getTrigger_unit() {
        return trigger_unit;
    }

    public void setTrigger_unit(String trigger_unit) {
        this.trigger_unit = trigger_unit;
    }

    public double getTrigger_amount() {
        return trigger_amount;
    }

    public void setTrigger_amount(double trigger_amount) {
        this.trigger_amount = trigger_amount;
    }

    public int getIs_hangover() {
        return is_hangover;
    }

    public void setIs_hangover(int is_hangover) {
        this.is_hangover = is_hangover;
    }


    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getTrigger_id() {
        return trigger_id;
    }

    public void setTrigger_id(int trigger_id) {
        this.trigger_id = trigger_id;
    }

    public int getSensor() {
        return sensor;
    }

    public void setSensor(int sensor) {
        this.sensor = sensor;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getCal_date() {
        return cal_date;
    }

    public void setCal_date(int cal_date) {
        this.cal_date = cal_date;
    }

    public int getAnal_term() {
        return anal_term;
    }

    public void setAnal_term(int anal_term) {
        this.anal_term = anal_term;
    }

    public void setApiuri(String apiuri){
        this.apiuri = apiuri;
    }
    public String getApiuri(){
        return apiuri;
    }



}
