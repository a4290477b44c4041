package BriteTix;

/** Copies the connection's login and request settings into a request's parameters, where they are not set yet. */
public class RequestDefaults {
    private static final String[][] SETTINGS = {
        {"userid", "User"}, {"companyid", "CompanyID"}, {"password", "Password"}, {"senderid", "SenderID"},
        {"senderpassword", "SenderPassword"}, {"clientid", "ClientID"}, {"locationsid", "LocationsId"},
        {"sessionid", "SessionID"}, {"usesessionid", "UseSessionID"}, {"docparid", "DocParId"},
        {"ReadByName", "ReadByName"}, {"pagesize", "Pagesize"}, {"ShowPrivateEntityData", "ShowPrivateEntityData"}};

    public static void apply(Connection context, Row params) {
        Session settings = (Session) context.getParam("connection");
        for (String[] setting : SETTINGS) {
            if (params.get(setting[0]) == null && settings.get(setting[1]) != null) {
                params.set(setting[0], settings.get(setting[1]));
            }
        }
    }
}
