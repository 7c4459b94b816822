/*
 * Pairs a FastBle BleDevice with a Date. Both fields start null and are set only through their
 * setters, and the Date reference is stored as given.
 */
package tornevex.smartac.Model;

import com.clj.fastble.data.BleDevice;

import java.util.Date;

public class ScannedBleDevice {
    BleDevice bleDevice;
    Date date;


    public void setBleDevice(BleDevice bleDevice){
        this.bleDevice = bleDevice;
    }
    public BleDevice getBleDevice(){
        return bleDevice;
    }

    public Date getDate(){
        return date;
    }
    public void setDate(Date date){
        this.date = date;
    }


}
