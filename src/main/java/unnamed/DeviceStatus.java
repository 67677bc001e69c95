/*
 * Gson-mapped holder for one device record, with its id, phone number and state read from
 * snake_case JSON keys.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class DeviceStatus {
    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("state")
    public String state;
}
