package com.zenrotor.huounion.sdk.user;

/**
 * Stand-in for the HuoUnion host SDK (the program that loads this adapter); not the real host.
 * The role data the game reports through the host.
 */
public class HuoUnionUserInfo {
    private String event;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;

    public HuoUnionUserInfo(String event, String serverId, String serverName, String roleId, String roleName, int roleLevel) {
        this.event = event;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getEvent() {
        return event;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }
}
