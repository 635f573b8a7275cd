package co.classplus.app.data.model.splash;

/** The server's answer to the org settings call: {"data": {...}}. */
public class OrgSettingsResponse {
    private OrgSettings data;

    public OrgSettings getData() {
        return data;
    }

    /** The settings of one organization for the device's country. */
    public static class OrgSettings {
        private Long dateTimeStamp;
        private String timeFormat;
        private String orgName;
        private String currency;

        public Long getDateTimeStamp() {
            return dateTimeStamp;
        }

        public String getTimeFormat() {
            return timeFormat;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getCurrency() {
            return currency;
        }
    }
}
