/* Stand-in for the Hyphenate (Easemob) chat SDK, which can't be had here: only the members the app calls. */
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Groups on the in-process server. Invitees join at once when the options auto-accept group
 * invitations, else when they accept. A user told of something (invited, removed, group destroyed,
 * invitation or application answered) gets the listener call now when logged in, else at login.
 * Errors: 201 not logged in, 600 no such group, 602 not a member, 603 only the owner may do this.
 */
public class EMGroupManager {

	/**
	 * This stub has only the open-join public style; the Hyphenate SDK's enum also has private
	 * styles and a public style that needs approval.
	 */
	public enum EMGroupStyle {EMGroupStylePublicOpenJoin}

	public static class EMGroupOptions {
		public int maxUsers;
		public EMGroupStyle style;
	}

	/** One listener call owed to a user. */
	private abstract static class Event {
		abstract void on(EMGroupChangeListener l);
	}

	/**
	 * Group ids in this stub come from this process-local counter, seeded with the clock when the
	 * class loads; in the Hyphenate SDK the server assigns the id.
	 */
	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

	private final EMClient client;
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	/** groupId -> users invited but not yet joined. */
	private final Map<String, List<String>> invited = new HashMap<String, List<String>>();
	private final Map<String, List<Event>> pending = new HashMap<String, List<Event>>();
	private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

	EMGroupManager(EMClient client) {
		this.client = client;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		listeners.remove(listener);
	}

	synchronized EMGroup group(String groupId) {
		return groups.get(groupId);
	}

	private String me() throws HyphenateException {
		String me = client.getCurrentUser();
		if (me == null)
			throw new HyphenateException(201, "not logged in");
		return me;
	}

	private EMGroup existing(String groupId) throws HyphenateException {
		EMGroup group = group(groupId);
		if (group == null)
			throw new HyphenateException(600, "no group " + groupId);
		return group;
	}

	private EMGroup owned(String groupId) throws HyphenateException {
		EMGroup group = existing(groupId);
		if (!group.owner.equals(me()))
			throw new HyphenateException(603, "only the owner may do this");
		return group;
	}

	private void tell(String user, Event event) {
		if (user.equals(client.getCurrentUser())) {
			for (EMGroupChangeListener l : listeners)
				event.on(l);
		} else {
			synchronized (pending) {
				List<Event> list = pending.get(user);
				if (list == null)
					pending.put(user, list = new ArrayList<Event>());
				list.add(event);
			}
		}
	}

	void deliverPending(String user) {
		List<Event> list;
		synchronized (pending) {
			list = pending.remove(user);
		}
		if (list != null)
			for (Event event : list)
				for (EMGroupChangeListener l : listeners)
					event.on(l);
	}

	private void join(EMGroup group, String user) {
		synchronized (group) {
			if (!group.members.contains(user))
				group.members.add(user);
		}
	}

	/** Takes the user out; with the option set, that user's group conversation goes too. */
	private void drop(EMGroup group, String user) {
		synchronized (group) {
			group.members.remove(user);
		}
		if (client.options.deleteMessagesAsExitGroup)
			synchronized (client) {
				client.store(user).remove(group.groupId);
			}
	}

	private void invite(final EMGroup group, final String inviter, String[] users, final String reason) {
		for (String user : users) {
			if (group.isMember(user))
				continue;
			if (client.options.autoAcceptGroupInvitation) {
				join(group, user);
				tell(user, new Event() {
					void on(EMGroupChangeListener l) {
						l.onAutoAcceptInvitationFromGroup(group.groupId, inviter, reason);
					}
				});
			} else {
				synchronized (this) {
					List<String> list = invited.get(group.groupId);
					if (list == null)
						invited.put(group.groupId, list = new ArrayList<String>());
					list.add(user);
				}
				tell(user, new Event() {
					void on(EMGroupChangeListener l) {
						l.onInvitationReceived(group.groupId, group.groupName, inviter, reason);
					}
				});
			}
		}
	}

	/**
	 * The option argument is ignored here, so maxUsers and style have no effect; the Hyphenate SDK
	 * sends them to the server with the new group.
	 */
	public EMGroup createGroup(String groupName, String desc, String[] members, String reason, EMGroupOptions option) throws HyphenateException {
		String me = me();
		EMGroup group = new EMGroup(String.valueOf(IDS.incrementAndGet()), groupName, desc, me);
		synchronized (this) {
			groups.put(group.groupId, group);
		}
		invite(group, me, members, reason);
		return group;
	}

	/** The current user's groups only, as the client's local cache would hold them. */
	public EMGroup getGroup(String groupId) {
		EMGroup group = group(groupId);
		return group != null && group.isMember(client.getCurrentUser()) ? group : null;
	}

	public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
		me();
		return existing(groupId);
	}

	public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
		String me = me();
		List<EMGroup> result = new ArrayList<EMGroup>();
		synchronized (this) {
			for (EMGroup group : groups.values())
				if (group.isMember(me))
					result.add(group);
		}
		return result;
	}

	/** Everything is in memory already. */
	public void loadAllGroups() {
	}

	public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
		owned(groupId).groupName = changedGroupName;
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
		EMGroup group = owned(groupId);
		for (String user : newmembers)
			join(group, user);
	}

	public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
		String me = me();
		EMGroup group = existing(groupId);
		if (!group.isMember(me))
			throw new HyphenateException(602, "not a member of " + groupId);
		invite(group, me, beInvitedUsernames, reason);
	}

	public void removeUserFromGroup(final String groupId, String username) throws HyphenateException {
		final EMGroup group = owned(groupId);
		if (username.equals(group.owner) || !group.isMember(username))
			throw new HyphenateException(603, "can't remove " + username);
		drop(group, username);
		tell(username, new Event() {
			void on(EMGroupChangeListener l) {
				l.onUserRemoved(groupId, group.groupName);
			}
		});
	}

	/** The owner can't leave; the owner destroys the group instead. */
	public void leaveGroup(String groupId) throws HyphenateException {
		String me = me();
		EMGroup group = existing(groupId);
		if (me.equals(group.owner))
			throw new HyphenateException(603, "the owner can't leave");
		if (!group.isMember(me))
			throw new HyphenateException(602, "not a member of " + groupId);
		drop(group, me);
	}

	public void destroyGroup(final String groupId) throws HyphenateException {
		final EMGroup group = owned(groupId);
		synchronized (this) {
			groups.remove(groupId);
			invited.remove(groupId);
		}
		for (String user : group.getMembers()) {
			drop(group, user);
			if (!user.equals(group.owner))
				tell(user, new Event() {
					void on(EMGroupChangeListener l) {
						l.onGroupDestroyed(groupId, group.groupName);
					}
				});
		}
	}

	public EMGroup acceptInvitation(final String groupId, String inviter) throws HyphenateException {
		final String me = me();
		EMGroup group = existing(groupId);
		synchronized (this) {
			List<String> list = invited.get(groupId);
			if ((list == null || !list.remove(me)) && !group.isMember(me))
				throw new HyphenateException(603, "no invitation to " + groupId);
		}
		join(group, me);
		tell(inviter, new Event() {
			void on(EMGroupChangeListener l) {
				l.onInvitationAccepted(groupId, me, "");
			}
		});
		return group;
	}

	public void declineInvitation(final String groupId, String inviter, final String reason) throws HyphenateException {
		final String me = me();
		existing(groupId);
		synchronized (this) {
			List<String> list = invited.get(groupId);
			if (list != null)
				list.remove(me);
		}
		tell(inviter, new Event() {
			void on(EMGroupChangeListener l) {
				l.onInvitationDeclined(groupId, me, reason);
			}
		});
	}

	public void acceptApplication(String username, final String groupId) throws HyphenateException {
		final EMGroup group = owned(groupId);
		final String me = me();
		join(group, username);
		tell(username, new Event() {
			void on(EMGroupChangeListener l) {
				l.onApplicationAccept(groupId, group.groupName, me);
			}
		});
	}

	public void declineApplication(String username, final String groupId, final String reason) throws HyphenateException {
		final EMGroup group = owned(groupId);
		final String me = me();
		tell(username, new Event() {
			void on(EMGroupChangeListener l) {
				l.onApplicationDeclined(groupId, group.groupName, me, reason);
			}
		});
	}
}
