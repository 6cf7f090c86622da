/*
 * Builds request parameters for a user-account, license, profile, user-metadata, organization and
 * study REST API, and hands each request to the shared HttpClient tagged with an integer action
 * code. Replies arrive asynchronously through the listener this class installs on HttpClient in
 * its constructor. That listener passes successes through unchanged and turns each HTTP status
 * code string into a symbolic error name chosen per action before calling the caller's Listener.
 * Callers take the lazily created singleton, call setListener, then call request methods, matching
 * each callback to its request by action code. The Listener is read when a reply arrives, so a
 * later setListener also receives replies to requests sent earlier.
 */
package ai.dordevik.nura.network;

import java.util.HashMap;

public class RestClient {
    /**
     * Both callbacks carry the action code of the request they answer, but in opposite argument
     * positions. onError receives a symbolic name such as "BAD_REQUEST", "EXPIRED_LICENSE" or
     * "IO_EXCEPTION", never the raw status code.
     */
    public interface Listener {
        void onResult(int action, String result);
        void onError(String errorMessage, int action);
    }

    private static final String TAG = "AnuRestClient";
    /**
     * Read once when the class loads, from the "nura.server" system property with a built-in
     * default. Every endpoint constant below is concatenated from it at the same time, so setting
     * the property after the class has loaded changes no URL.
     */
    private static final String SERVER = System.getProperty("nura.server", "https://api.server.example:9443");

    private static RestClient instance = null;
    private Listener listener = null;

    /**
     * DeviceTypeID and Identifier are fixed for every license registration, while the name and
     * version sent come from the caller of registerLicense.
     */
    private static final String LICENSE_DEVICE_TYPE_ID = "ANDROID_PHONE";
    private static final String LICENSE_IDENTIFIER = "DFXCLIENT";
    private static final String LICENSE_VERSION = "1.0";
    private static final String LICENSE_NAME = "Anura";//app name

    private static final String ENDPOINT_ORGANIZATIONS_LICENSE = SERVER + "/organizations/licenses";
    private static final String ENDPOINT_USERS = SERVER + "/users";
    private static final String ENDPOINT_USERS_AUTH = ENDPOINT_USERS + "/auth";
    /**
     * The trailing slash lets getVerificationCode append the id directly, so id "42" yields SERVER
     * + "/users/verificationcode/42".
     */
    private static final String ENDPOINT_RESEND_VERIFICATION = ENDPOINT_USERS + "/verificationcode/";
    /**
     * VerifyUser posts to this URL as it stands, carrying the ID in the body rather than in the
     * path.
     */
    private static final String ENDPOINT_USER_VERIFY = ENDPOINT_USERS + "/verify/";
    private static final String ENDPOINT_USERS_PROFILES = ENDPOINT_USERS + "/profiles";
    /**
     * A user ID is appended for each use, and the same resulting URL serves note and height/weight
     * reads and updates alike.
     */
    private static final String ENDPOINT_META_USER = SERVER + "/meta/";
    private static final String ENDPOINT_RESET_PASS = ENDPOINT_USERS + "/reset";
    private static final String ENDPOINT_FORGOT_PASS = ENDPOINT_USERS + "/sendreset/mobile";
    private static final String ENDPOINT_STATUS = SERVER + "/status";
    private static final String ENDPOINT_ORGANIZATION = SERVER + "/organizations";
    private static final String ENDPOINT_STUDY = SERVER + "/studies/";

    /**
     * Each request passes its code to HttpClient, the code is echoed back in the callbacks, and
     * the constructor's switch uses it to pick the error mapping, so values must stay distinct.
     * The constants are private, so outside callers must compare callback codes against these
     * numeric values.
     */
    private static final int ACTION_STATUS = 100;
    private static final int ACTION_CREATE_USER = 200;
    private static final int ACTION_LOGIN = 201;
    private static final int ACTION_GET_USER = 202;
    private static final int ACTION_LOGOUT = 205;
    private static final int ACTION_RESEND_CODE = 207;
    private static final int ACTION_CREATE_USER_PROFILE = 400;
    private static final int ACTION_UPDATE_USER = 208;
    private static final int ACTION_LIST_PROFILES = 402;
    private static final int ACTION_FORGOT_PASS = 209;
    private static final int ACTION_GET_NOTE_USER = 300;
    private static final int ACTION_GET_META_USER = 301;
    private static final int ACTION_RESET_PASS = 210;
    private static final int ACTION_UPDATE_NOTE_USER = 302;
    private static final int ACTION_UPDATE_META_USER = 303;
    private static final int ACTION_VERIFY_USER = 305;
    private static final int ACTION_GET_ORGANIZATION = 700;
    private static final int ACTION__GET_STUDY = 804;
    private static final int ACTION_REGISTER_LICENSE = 705;
    private static final int ACTION_CREATE_GUEST_PROFILE = 408;
    private static final int ACTION_GET_LOGO = 702;


    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }

    /**
     * Registers the HttpClient listener once per construction; every reply from HttpClient then
     * passes through the two methods below.
     */
    protected RestClient() {
        HttpClient.getInstance().setListener(new HttpClient.Listener() {

            @Override
            public void onResult(int actionType, String message) {
                // With no Listener set, successful replies are silently dropped.
                if(listener != null) {
                    listener.onResult(actionType, message);
                }
            }

            @Override
            public void onError(int actionType, String statusCode) {
                // With no Listener set, errors are silently dropped as well.
                if (listener != null) {
                    // Action codes not listed here, such as status, profile, study and logo
                    // requests, report any failure as IO_EXCEPTION.
                    switch (actionType) {
                        case ACTION_REGISTER_LICENSE:
                            // Switching on a String throws NullPointerException when statusCode is
                            // null, so every action mapped through a switch needs a non-null code.
                            // For example, a 403 here yields "EXPIRED_LICENSE", and 500 falls to
                            // "IO_EXCEPTION".
                            switch (statusCode){
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType); //license is expired
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        // There is no 403 case here, so an expired license during sign-up reports
                        // "IO_EXCEPTION". A 409 becomes "ERROR_CREATE".
                        case ACTION_CREATE_USER:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "409":
                                    listener.onError("ERROR_CREATE", actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;
                        // 401 and 404 both become "ERROR_LOGIN", so the callback cannot tell which
                        // of the two the server returned.
                        case ACTION_LOGIN:
                            switch (statusCode) {
                                case "401":
                                case "404":
                                    listener.onError("ERROR_LOGIN", actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;
                        // Only this action maps 404 to "ERROR_FORGOT". 400 and 403 follow the
                        // common mapping.
                        case ACTION_FORGOT_PASS:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                case "404":
                                    listener.onError("ERROR_FORGOT", actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        // This case and the following ones through ACTION_UPDATE_USER, apart from
                        // ACTION_RESEND_CODE, share one mapping: 400 gives "BAD_REQUEST", 403
                        // gives "EXPIRED_LICENSE", and anything else gives "IO_EXCEPTION".
                        case ACTION_GET_USER:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_GET_ORGANIZATION:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_GET_NOTE_USER:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_GET_META_USER:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_UPDATE_NOTE_USER:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_UPDATE_META_USER:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_VERIFY_USER:
                            switch (statusCode) {
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_RESEND_CODE:
                            // equals on the literal tolerates a null statusCode. Only 400 is told
                            // apart; a 403 here reports "IO_EXCEPTION".
                            if ("400".equals(statusCode)) {
                                listener.onError("BAD_REQUEST", actionType);
                            } else {
                                listener.onError("IO_EXCEPTION", actionType);
                            }
                            break;

                        case ACTION_UPDATE_USER:
                            switch (statusCode){
                                case "400":
                                    listener.onError("BAD_REQUEST", actionType);
                                    break;
                                case "403":
                                    listener.onError("EXPIRED_LICENSE",actionType);
                                    break;
                                default:
                                    listener.onError("IO_EXCEPTION", actionType);
                                    break;
                            }
                            break;

                        case ACTION_RESET_PASS:
                            // Every failure, whatever its status, is reported under this one name.
                            listener.onError("errorReset", actionType);
                            break;

                        case ACTION_LOGOUT:
                            // Same two-way mapping as ACTION_RESEND_CODE, and it also tolerates a
                            // null status.
                            if ("400".equals(statusCode)) {
                                listener.onError("BAD_REQUEST", actionType);
                            } else {
                                listener.onError("IO_EXCEPTION", actionType);
                            }
                            break;

                        default:
                            listener.onError("IO_EXCEPTION", actionType);
                            break;
                    }

                }
            }
        });
    }

    /**
     * Replaces any earlier Listener; passing null silences every later callback.
     */
    public void setListener(Listener listener){
        this.listener = listener;
    }

    public void getStatus() {
        // Sent without an auth token.
        HttpClient.getInstance().get(ACTION_STATUS, ENDPOINT_STATUS, null);
    }

    /**
     * Sent without an auth token. The caller supplies the license key, name and version, while the
     * device type and identifier come from the constants above.
     */
    public void registerLicense(String name, String version, String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Key", key);
        params.put("DeviceTypeID", LICENSE_DEVICE_TYPE_ID);
        params.put("Name", name);
        params.put("Identifier", LICENSE_IDENTIFIER);
        params.put("Version", version);
        HttpClient.getInstance().post(ACTION_REGISTER_LICENSE, ENDPOINT_ORGANIZATIONS_LICENSE, params, null);
    }

    /**
     * Email and phone number are both put in the map even when one is null. HashMap accepts null
     * values, and how they are sent is left to HttpClient.
     */
    public void login(String email, String phoneNumber, String password, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Password", password);
        params.put("Email", email);
        params.put("PhoneNumber", phoneNumber);
        HttpClient.getInstance().post(ACTION_LOGIN, ENDPOINT_USERS_AUTH, params, authToken);
    }

    /**
     * Sends a DELETE to the same auth URL that login posts to, with no body and only the token.
     */
    public void logout(String authToken) {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance().delete(ACTION_LOGOUT, ENDPOINT_USERS_AUTH, null, authToken);
    }

    /**
     * The role is fixed, so every account created here gets the same RoleID whatever the caller
     * passes.
     */
    public void createUser(String firstName, String lastName, String email, String phoneNumber, String password, String gender, String dateOfBirth, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("DateOfBirth", dateOfBirth);
        params.put("Gender", gender);
        params.put("Password", password);
        params.put("Email", email);
        params.put("PhoneNumber", phoneNumber);
        params.put("LastName", lastName);
        params.put("FirstName", firstName);
        params.put("RoleID", "NURA_APP_USER");
        HttpClient.getInstance().post(ACTION_CREATE_USER, ENDPOINT_USERS, params, authToken);
    }


    public void VerifyUser(String verificationCode, String id, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("VerificationCode", verificationCode);
        params.put("ID", id);
        HttpClient.getInstance().post(ACTION_VERIFY_USER, ENDPOINT_USER_VERIFY, params, authToken);
    }

    /**
     * Posts to the same profiles URL as createGuestProfile. Only the fixed Name "user" and the
     * action code differ, and that code is how the callback tells the two apart.
     */
    public void createUserProfile(String email, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Name", "user");
        params.put("Email", email);
        HttpClient.getInstance().post(ACTION_CREATE_USER_PROFILE, ENDPOINT_USERS_PROFILES, params, authToken);
    }

    public void createGuestProfile(String email, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Name", "guest");
        params.put("Email", email);
        HttpClient.getInstance().post(ACTION_CREATE_GUEST_PROFILE, ENDPOINT_USERS_PROFILES, params, authToken);
    }

    /**
     * Failures fall to the default branch in the constructor, so they always report
     * "IO_EXCEPTION".
     */
    public void listProfiles(String authToken) {
        HttpClient.getInstance().get(ACTION_LIST_PROFILES, ENDPOINT_USERS_PROFILES, authToken);
    }

    /**
     * Sent as a PATCH to the mobile reset endpoint. A 404 reply is reported as "ERROR_FORGOT".
     */
    public void forgotPassword(String authToken, String emailAddress, String phoneNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Email", emailAddress);
        params.put("PhoneNumber", phoneNumber);
        HttpClient.getInstance().patch(ACTION_FORGOT_PASS, ENDPOINT_FORGOT_PASS, params, authToken);
    }

    /**
     * Sends the reset token and the new password. Any failure is reported only as "errorReset".
     */
    public void resetPassword(String authToken, String token, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ResetToken", token);
        params.put("Password", password);
        HttpClient.getInstance().patch(ACTION_RESET_PASS, ENDPOINT_RESET_PASS, params, authToken);
   }

    /**
     * Targets the same meta URL as updateMUser and sends only the Note key.
     */
    public void updateNote(String authToken, String userId, String note){
        HashMap params = new HashMap();
        params.put("Note", note);
        HttpClient.getInstance().patch(ACTION_UPDATE_NOTE_USER, ENDPOINT_META_USER + userId, params, authToken );
    }

    /**
     * Issues the same GET as getMUser for the same userId. The action code alone decides which
     * caller logic handles the reply.
     */
    public void getNote(String authToken, String userId) {
        HttpClient.getInstance().get(ACTION_GET_NOTE_USER, ENDPOINT_META_USER + userId, authToken);
    }

    /**
     * Sends no user ID; the request carries only the token.
     */
    public void getUser(String authToken) {
         HttpClient.getInstance().get(ACTION_GET_USER, ENDPOINT_USERS, authToken);
    }

    /**
     * The birthTime argument is sent under the "DateOfBirth" key, the same key createUser uses.
     */
    public void updateUser(String authToken, String gender, String birthTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Gender", gender);
        params.put("DateOfBirth", birthTime);
        HttpClient.getInstance().patch(ACTION_UPDATE_USER, ENDPOINT_USERS, params, authToken);
    }

    public void getMUser(String authToken, String userId) {
        HttpClient.getInstance().get(ACTION_GET_META_USER, ENDPOINT_META_USER + userId, authToken);
    }

    /**
     * These keys are lower-case, unlike the capitalised keys of every other request here.
     */
    public void updateMUser(String authToken, String userId, String height, String weight ){
        HashMap params = new HashMap();
        params.put("height", height);
        params.put("weight", weight);
        HttpClient.getInstance().patch(ACTION_UPDATE_META_USER, ENDPOINT_META_USER + userId, params, authToken );
    }

    public void getOrganization(String authToken) {
        HttpClient.getInstance().get(ACTION_GET_ORGANIZATION, ENDPOINT_ORGANIZATION, authToken);
    }

    /**
     * The study id is appended after the trailing slash, so "abc" requests SERVER +
     * "/studies/abc".
     */
    public void getStudy(String authToken, String studyId){
        HttpClient.getInstance().get(ACTION__GET_STUDY, ENDPOINT_STUDY + studyId, authToken);
    }

    /**
     * Sent with a null token and a fixed organization path segment, so the resulting URL does not
     * depend on any argument.
     */
    public void getLogo(String authToken){
        HttpClient.getInstance().get(ACTION_GET_LOGO, ENDPOINT_ORGANIZATION + "/" + "YOUR_ORGANIZATION_ID" + "/logo", null);
    }

    /**
     * Issues a GET with the id in the path. A 400 reply is reported as "BAD_REQUEST" and any other
     * failure as "IO_EXCEPTION".
     */
    public void getVerificationCode(String authToken, String id){
        HttpClient.getInstance().get(ACTION_RESEND_CODE, ENDPOINT_RESEND_VERIFICATION + id, authToken);
    }
}
