/*
 * Declares the member account store: login state checks, access to the logged-in or the stored
 * member, and saving of registration, login and profile update responses.
 */
package net.bravatec.data;

import net.bravatec.apis.member.LoginResponce;
import net.bravatec.apis.member.Member;
import net.bravatec.apis.member.ProfileUpdateResponce;
import net.bravatec.apis.member.RegistrationResponce;

public interface MembersManager {
	
	public boolean isMemberLoggedIn();
	
	public Member getLoggedMember();
	
	public Member getMember();
	
	public boolean logoutMember();
	
	public void registerMember(RegistrationResponce reg);
	
	public void loginMember(LoginResponce login);
	
	public void updateProfile(ProfileUpdateResponce update);
	
	public void deleteProfile();

}
