/*
 * Holds one address record with its location, map coordinates, display strings and delivery
 * details, and carries the inherited error fields from DataModel along with it. It moves between
 * Android components as a Parcel: writeToParcel writes DataModel's fields first and then this
 * class's fields in a fixed order. The Parcel constructor reads them back in exactly that order,
 * and CREATOR calls it. Any field added to the class must go in at the same position in both
 * methods, or every later value is read into the wrong field.
 */
package com.norvitix.snap.network.models.foodpanda;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressModel extends DataModel implements Parcelable {
    public int id;
    public String tracking_id;
    public String city;
    public int city_id;
    public int area_id;
    public String district;
    public String street;
    public String house_number;
    public String building_name;
    public String post_code;
    /**
     * Kept apart from mapLatitude and mapLongitude below; all four doubles are written to and read
     * from the parcel separately.
     */
    public double latitude;
    public double longitude;
    /**
     * The only address string the three-argument constructor sets; formattedAddress further down
     * is a different field, and both are parceled.
     */
    public String formatted_address;
    public double mapLatitude;
    public double mapLongitude;
    public String formattedAddress;
    public String short_formatted_address;
    public String extended_details_id;
    public String areas;
    public String address_line1;
    public String address_line2;
    public String building;
    public String company;
    public String name;
    public boolean is_delivery_available;
    public String formatted_customer_address;
    public String delivery_instructions;


    /**
     * Sets only the address text and coordinates; ints and doubles stay 0, strings null and
     * is_delivery_available false.
     */
    public AddressModel(String formattedAddress, double latitude, double longitude) {
        this.formatted_address = formattedAddress;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Leaves every field, the inherited ones too, at its Java default.
     */
    public AddressModel() {
    }

    /**
     * super(in) must come first because writeToParcel writes the DataModel strings ahead of this
     * class's fields; after that each read mirrors one write in writeToParcel.
     */
    protected AddressModel(Parcel in) {
        super(in);
        id = in.readInt();
        tracking_id = in.readString();
        city = in.readString();
        city_id = in.readInt();
        area_id = in.readInt();
        district = in.readString();
        street = in.readString();
        house_number = in.readString();
        building_name = in.readString();
        post_code = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        formatted_address = in.readString();
        mapLatitude = in.readDouble();
        mapLongitude = in.readDouble();
        formattedAddress = in.readString();
        short_formatted_address = in.readString();
        extended_details_id = in.readString();
        areas = in.readString();
        address_line1 = in.readString();
        address_line2 = in.readString();
        building = in.readString();
        company = in.readString();
        name = in.readString();
        // Parcel has no boolean read here, so the flag comes back from a byte, and any nonzero
        // value counts as true, matching the 1 or 0 written in writeToParcel.
        is_delivery_available = in.readByte() != 0;
        formatted_customer_address = in.readString();
        delivery_instructions = in.readString();
    }


    /**
     * Lists most fields but leaves out mapLatitude, mapLongitude, formattedAddress and name, and
     * does not include the inherited DataModel fields.
     */
    @Override
    public String toString() {
        return "AddressModel{" +
                "id=" + id +
                ", tracking_id='" + tracking_id + '\'' +
                ", city='" + city + '\'' +
                ", city_id=" + city_id +
                ", area_id=" + area_id +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", house_number='" + house_number + '\'' +
                ", building_name='" + building_name + '\'' +
                ", post_code='" + post_code + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", formatted_address='" + formatted_address + '\'' +
                ", short_formatted_address='" + short_formatted_address + '\'' +
                ", extended_details_id='" + extended_details_id + '\'' +
                ", areas='" + areas + '\'' +
                ", address_line1='" + address_line1 + '\'' +
                ", address_line2='" + address_line2 + '\'' +
                ", building='" + building + '\'' +
                ", company='" + company + '\'' +
                ", is_delivery_available=" + is_delivery_available +
                ", formatted_customer_address='" + formatted_customer_address + '\'' +
                ", delivery_instructions='" + delivery_instructions + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the three inherited strings before this class's fields, which is the order the
        // Parcel constructor expects.
        super.writeToParcel(parcel, i);
        parcel.writeInt(id);
        parcel.writeString(tracking_id);
        parcel.writeString(city);
        parcel.writeInt(city_id);
        parcel.writeInt(area_id);
        parcel.writeString(district);
        parcel.writeString(street);
        parcel.writeString(house_number);
        parcel.writeString(building_name);
        parcel.writeString(post_code);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(formatted_address);
        parcel.writeDouble(mapLatitude);
        parcel.writeDouble(mapLongitude);
        parcel.writeString(formattedAddress);
        parcel.writeString(short_formatted_address);
        parcel.writeString(extended_details_id);
        parcel.writeString(areas);
        parcel.writeString(address_line1);
        parcel.writeString(address_line2);
        parcel.writeString(building);
        parcel.writeString(company);
        parcel.writeString(name);
        // true is written as 1 and false as 0.
        parcel.writeByte((byte) (is_delivery_available ? 1 : 0));
        parcel.writeString(formatted_customer_address);
        parcel.writeString(delivery_instructions);
    }

    @Override
    public int describeContents() {
        // 0 means the parceled content holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable for unmarshalling: createFromParcel hands the Parcel to the protected
     * constructor, and newArray returns an array of the requested size with every slot null.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
