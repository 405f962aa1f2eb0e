package com.meldevo.beam.serviceui.transport;

/**
 * One preset account of a provider: its IMS credentials and transport.
 */
public class AccountDetails {

    private final String username;
    private final String password;
    private final String authUser;
    private final String transportType;

    public AccountDetails(String username, String password, String authUser, String transportType) {
        this.username = username;
        this.password = password;
        this.authUser = authUser;
        this.transportType = transportType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAuthUser() {
        return authUser;
    }

    public String getTransportType() {
        return transportType;
    }

    /**
     * The name shown in the account picker: the username.
     */
    @Override
    public String toString() {
        return username;
    }
}
