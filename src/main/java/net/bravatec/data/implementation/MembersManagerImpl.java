/*
 * Keeps the app member in the database's member table, where the logged column marks the signed-in
 * row, and combines it with the Facebook user held by FacebookLayer. Registration clears the table
 * first, login replaces the first stored row, and a profile update edits the first row in place.
 * Database errors are logged or ignored rather than thrown, and a failed query counts as finding
 * no member.
 */
package net.bravatec.data.implementation;

import java.sql.SQLException;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.activity.FacebookLayer;
import net.bravatec.apis.FbUser;
import net.bravatec.apis.member.LoginResponce;
import net.bravatec.apis.member.Member;
import net.bravatec.apis.member.ProfileUpdate;
import net.bravatec.apis.member.ProfileUpdateResponce;
import net.bravatec.apis.member.RegistrationResponce;
import net.bravatec.data.MembersManager;
import net.bravatec.services.request.MemberRequest;
import net.bravatec.utils.Log;
import net.bravatec.utils.db.DatabaseHelper;

public class MembersManagerImpl implements MembersManager {
	
	private Member mAppmakerMember;
	
	/**
	 * Taken from FacebookLayer.FB_USER at construction and refreshed on each isMemberLoggedIn
	 * call.
	 */
	private FbUser mFacebookUser;
	
	private AppMakerApp mApplication;
	
	public MembersManagerImpl(AppMakerApp application) {
		this.mApplication = application;
		this.mFacebookUser = FacebookLayer.FB_USER;
	}
	
	/**
	 * True when either a Facebook user is set or some row has logged = 1. As a side effect, it
	 * also refreshes both cached fields.
	 */
	public boolean isMemberLoggedIn() {
		mFacebookUser = FacebookLayer.FB_USER;
		
		List<Member> members = null;
		
		try {
			members = mApplication.getDbHelper().getMemberDao().queryForEq("logged", 1);
		} catch (SQLException e) {
		}
		
		// An empty result and a swallowed SQLException both leave the cached member null.
		mAppmakerMember = members != null && members.size() > 0 ? members.get(0) : null;
		
		return mFacebookUser != null || mAppmakerMember != null;
	}
	
	public Member getLoggedMember() {
		
		List<Member> members = null;
		
		try {
			members = mApplication.getDbHelper().getMemberDao().queryForEq("logged", 1);
		} catch (SQLException e) {
		}
		
		return members != null && members.size() > 0 ? members.get(0) : null;
	}
	
	/**
	 * Unlike getLoggedMember, this returns the first stored row whether or not it is logged in.
	 */
	public Member getMember() {
		
		List<Member> members = null;
		
		try {
			members = mApplication.getDbHelper().getMemberDao().queryForAll();
		} catch (SQLException e) {
		}
		
		return members != null && members.size() > 0 ? members.get(0) : null;
	}
	
	@Override
	public boolean logoutMember() {
		// Returns true only when every row was written. An exception part way through leaves the
		// earlier rows already logged out.
		boolean result = false;
		
		try {
			for (Member member : mApplication.getDbHelper().getMemberDao().queryForAll()) {
				member.setLoggedIn(0);
				mApplication.getDbHelper().getMemberDao().createOrUpdate(member);
			}
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public void registerMember(RegistrationResponce reg) {
		DatabaseHelper helper = mApplication.getDbHelper();
		
		try {
			// Clearing the table first makes the registered member the only stored row.
			// deleteProfile handles its own errors, so registration goes on even if the delete
			// fails.
			deleteProfile();
			
			Member member = reg.getMember();
			member.setLoggedIn(1);
			helper.getMemberDao().createOrUpdate(member);
			
		} catch (SQLException e) {
			Log.e(MemberRequest.class.getSimpleName(), e.getLocalizedMessage());
		}
	}
	
	public void loginMember(LoginResponce login) {
		DatabaseHelper helper = mApplication.getDbHelper();
		
		List<Member> members = null;
		try {
			members = mApplication.getDbHelper().getMemberDao().queryForAll();
		} catch (SQLException e) {
		}
		
		try {
			Member member = members != null && members.size() > 0 ? members.get(0) : null;
			if (member != null) {
				// Only the first stored row is removed before the new logged-in member is written.
				helper.getMemberDao().delete(member);
			}
			member = login.getMember();
			member.setLoggedIn(1);
			helper.getMemberDao().createOrUpdate(member);
			
		} catch (SQLException e) {
			Log.e(MemberRequest.class.getSimpleName(), e.getLocalizedMessage());
		}
	}
	
	public void updateProfile(ProfileUpdateResponce profileUpdate) {
		DatabaseHelper helper = mApplication.getDbHelper();
		
		try {
			List<Member> members = helper.getMemberDao().queryForAll();
			// With no stored row a fresh Member is created, so an update still saves a row holding
			// only these five fields.
			Member member = members != null && members.size() > 0 ? members.get(0) : new Member();
			ProfileUpdate update = profileUpdate.getData();
			member.setDisplayName(update.getScreenName());
			member.setLocation(update.getLocation());
			member.setEmployer(update.getEmployer());
			member.setGender(update.getGender());
			member.setEmail(update.getEmail());
			helper.getMemberDao().createOrUpdate(member);
		} catch (SQLException e) {
			Log.e(MemberRequest.class.getSimpleName(), e.getLocalizedMessage());
		}
	}

	public void deleteProfile() {
		try {
			DatabaseHelper helper = mApplication.getDbHelper();
			
			helper.getMemberDao().deleteBuilder().delete();
		} catch (SQLException e) {
			Log.e(MemberRequest.class.getSimpleName(), e.getLocalizedMessage());
		}
	}

}
