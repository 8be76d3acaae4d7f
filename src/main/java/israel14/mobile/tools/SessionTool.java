package israel14.mobile.tools;

import java.util.UUID;

/**
 * Holds the session UUID sent as the captcha sid. It lives for the process and is renewed on
 * logout.
 */
public class SessionTool {

    private static SessionTool instance;

    private String uuid = UUID.randomUUID().toString();

    public static synchronized SessionTool getInstance() {
        if (instance == null) {
            instance = new SessionTool();
        }
        return instance;
    }

    public String getUuid() {
        return uuid;
    }

    public void updateUuid() {
        uuid = UUID.randomUUID().toString();
    }
}
