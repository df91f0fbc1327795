package com.drabebex.logistics.activity;

/** Invite friends, hosting InviteOwnerActivity and InviteDriverActivity. */
public class InvitationFriendActivity extends BaseActivity {
}
