// Stand-in for the Taobao login session (com.ali.auth.third, Taobao login; a service that isn't here):
// the signed-in user's fields; a run makes one and signs it in with LoginService.signedInUser(session).
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String avatarUrl;
    public String openId;
    public String openSid;
}
