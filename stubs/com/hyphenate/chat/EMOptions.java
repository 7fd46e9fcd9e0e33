/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

public class EMOptions {
	boolean autoLogin = true;
	boolean acceptInvitationAlways = true;
	boolean autoAcceptGroupInvitation = true;
	boolean deleteMessagesAsExitGroup = true;

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setAcceptInvitationAlways(boolean value) {
		this.acceptInvitationAlways = value;
	}

	public void setAutoAcceptGroupInvitation(boolean value) {
		this.autoAcceptGroupInvitation = value;
	}

	public void setDeleteMessagesAsExitGroup(boolean value) {
		this.deleteMessagesAsExitGroup = value;
	}
}
