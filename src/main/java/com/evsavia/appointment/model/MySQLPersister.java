/*
 * Extends the framework persister with app-specific operations: loading and saving the signed-in
 * Person, and upserting or deleting group invite messages kept in a database whose name is built
 * from the user id. Single-argument lookups go through the overridden get, which takes the
 * database name from the entity class. Writes that reuse an existing row id or that succeed
 * trigger content URI notifications so observers reload.
 */
package com.evsavia.appointment.model;

import android.content.Context;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;
import com.dalvoro.frameworkxt.android.model.provider.UtilSQLContentProviderAnnotation;

import java.util.List;

import javax.inject.Inject;

/**
 * @Description : 扩展的持久化
 */
public class MySQLPersister extends SQLPersister {

    private Context mContext;
    /**
     * Stays null when the Context constructor is used, and getCurrentPerson needs it.
     */
    private com.evsavia.appointment.common.Application application;

    public MySQLPersister(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Dagger calls this constructor through MySQLPersister_Factory.
     */
    @Inject
    public MySQLPersister(Application application) {
        super(application);
        this.mContext = application;
        this.application = application;
    }


    public MySQLPersister(BaseActivity activity) {
        super(activity);
        this.mContext = activity;
        this.application = (Application) activity.getApplication();
    }




    /**
     * 获取当前用户
     *
     * @return 用户信息
     */
    public Person getCurrentPerson() throws SQLException, ExceptionAccount {
        // Rows are filtered by the signed-in account's user id; the first match is returned, or
        // null if none.
        List<Person> lp = get(Person.class, "user_id=?", new String[]{application.getAccount().getUserId().toString()});
        return lp != null && lp.size() > 0 ? lp.get(0) : null;
    }

    /**
     * 保存用户信息
     *
     * @param person
     * @throws SQLException
     */
    public long persistCurrentPerson(Person person) throws SQLException {
        long r = -1;
        // With an id the person is written directly. Without one, the id of a stored row with the
        // same phone number is reused; if no row matches, the person is stored as a new row.
        if (person.getId() != null) {
            r = super.persister(person);
        } else {
            List<Person> persons = get(Person.class, "phone_number=?", new String[]{String.valueOf(person.getPhoneNumber())});
            if (persons != null && persons.size() > 0) {
                person.setId(persons.get(0).getId());
                mContext.getContentResolver().notifyChange(UtilSQLContentProviderAnnotation.getContentURI(Person.class), null);
            }
            r = super.persister(person);
        }
        return r;
    }


    /**
     * 删除申请通知
     *
     * @param groupId
     * @param userId
     * @return
     * @throws SQLException
     */
    public int deleteGroupInviteMessage(String groupId, Integer userId) throws SQLException {
        // -1 is returned when groupId is null or when no stored invite has that group id;
        // otherwise the delete result is returned.
        if (groupId == null) {
            return -1;
        }
        List<InviteMessage> mInviteMessages = get(InviteMessage.class, String.format("hyphenate_invite_message_%1$s.db", userId), "groupid=?", new String[]{groupId});
        if (mInviteMessages != null && mInviteMessages.size() > 0) {
            return delete(mInviteMessages.get(0).getId(), InviteMessage.class, String.format("hyphenate_invite_message_%1$s.db", userId));
        }
        return -1;
    }

    /**
     * 群申请通知，更新或者插入
     *
     * @param groupInviteMessage 群组申请通
     * @param userId             当前用户ID
     * @return 更新/插入的群申请通知ID
     * @throws SQLException
     */
    public long persistGroupInviteMessage(InviteMessage groupInviteMessage, Integer userId) throws SQLException {
        long r = 0;
        if (groupInviteMessage == null) {
            return r;
        }
        // An existing invite with the same groupid lends its id, so persister overwrites that row
        // instead of adding a second one.
        List<InviteMessage> mInviteMessages = get(InviteMessage.class, String.format("hyphenate_invite_message_%1$s.db", userId), "groupid=?", new String[]{groupInviteMessage.getGroupId()});
        if (mInviteMessages != null && mInviteMessages.size() > 0) {
            groupInviteMessage.setId(mInviteMessages.get(0).getId());
        }
        r = persister(groupInviteMessage, String.format("hyphenate_invite_message_%1$s.db", userId));
        // Observers of the invite table in this user's database are notified only when persister
        // returns a non-zero result.
        if (r != 0) {
            //通知注册的Uri改变ContentObserver
            mContext.getContentResolver().notifyChange(UtilSQLContentProviderAnnotation.getContentURI(InviteMessage.class, String.format("hyphenate_invite_message_%1$s.db", userId)), null);
        }
        return r;
    }

    /**
     * Synchronized; it resolves the database name from the class annotation and calls the overload
     * that takes an explicit database.
     */
    @Override
    public synchronized <T> List<T> get(Class<?> clazz, String selection, String[] selectionArgs, long... limit) throws SQLException {
        return get(clazz, UtilSQLEntityAnnotation.getDatabaseName(clazz), selection, selectionArgs, limit);
    }
}
