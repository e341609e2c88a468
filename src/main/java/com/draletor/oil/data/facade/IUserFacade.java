/*
 * Contract for the signed-in user's stored state: the login token, the account name and two
 * password slots, with setters reporting whether the write succeeded.
 */
package com.draletor.oil.data.facade;

public interface IUserFacade {
    public boolean isLoggedIn();
    public boolean logout();
    public boolean storeToken(String token);
    public String getToken();
    public boolean setAccountName(final String name);
    public boolean setEncryptedPassword(final String password);
    public boolean setPassword(final String password);
    public String getAccountName();
    public String getEncryptedPassword();
    public String getPassword();
}
