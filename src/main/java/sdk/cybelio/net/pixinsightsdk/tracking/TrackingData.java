/*
 * Holds one tracking record as public String fields with no methods or checks, so any field a
 * caller leaves unset stays null.
 */
package sdk.cybelio.net.pixinsightsdk.tracking;

@SuppressWarnings("WeakerAccess")
public class TrackingData {

    //app info
    public String timezone;
    public String timestamp;
    public String id;
    public String ip;
    public String userID;
    public String appID;
    public String appVersion;
    public String sdkVersion;
    public String os;
    public String osVersion;

    //device info
    public String deviceBrand;
    public String deviceModel;
    public String deviceManufacturer;
    public String deviceLanguage;
    /**
     * Screen size and density are Strings like every other field here, including latitude and
     * longitude, so callers must turn numbers into text before assigning them.
     */
    public String screenWidth;
    public String screenHeight;
    public String screenDpi;

    //network info
    public String carrier;
    public String networkConnectionWay;

    //GPS
    public String latitude;
    public String longitude;

    public String trackingPaCode;
    public String eventCategory;
    public String eventAction;
    public String eventLabel;
    public String eventValue;

    public String create_date;

    public String hasTelphone;

    public String deviceBluetooth;
    public String deviceNFC;

    public String deviceID;
}
