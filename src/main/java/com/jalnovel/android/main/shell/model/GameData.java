/*
 * Carries the role, server and balance data that the game reports, tagged with a Type that says
 * what event is being reported. Newer constructors build Role and Server from flat strings and
 * stamp the role's creation time. The legacy constructors take prebuilt Role and Server objects
 * and store no timestamp. All fields are public and can change after construction.
 */
package com.jalnovel.android.main.shell.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏数据上报参数
 */
public class GameData {

    public Type dataType;

    /**
     * Stores the balance passed to the constructors; the short new-style constructor uses 100 and
     * the short legacy one uses 0.
     */
    public int balance;

    /**
     * Only the legacy five-argument constructor sets this, from its serverType argument.
     */
    public String vipLevel;

    public Server serverInfo;

    public Role roleInfo;

    /**
     * Constructors that take a map replace this default with the caller's map by reference, so
     * null is accepted as is.
     */
    public Map<String, String> ext = new HashMap<>();


    /**
     * @param type        上报的类型，详见Type枚举
     * @param roleId      角色id
     * @param roleName    游戏角色名
     * @param serverId    游戏服务器id
     * @param serverName  游戏服务器名
     * @param cpServerId  cp服务器id
     * @param cpServerName cp服务器名
     * @param balance     余额
     * @param ext         其他需要上报的扩展
     */
    public GameData(Type type, String roleId, String roleName, String serverId,
                    String serverName, String cpServerId, String cpServerName, int balance, Map<String, String> ext) {
        this.dataType = type;
        // The role always starts at level 1. Its cpServerId and cpServerName stay null, because
        // the cp ids go to Server.
        this.roleInfo = new Role(roleId, roleName, 1);
        Date now = new Date();
        // The creation time is the construction time, stored as decimal milliseconds since the
        // epoch rather than any time the game supplies.
        roleInfo.roleCreateTime = now.getTime() + "";
        this.serverInfo = new Server(serverId, serverName, cpServerId, cpServerName);
        this.balance = balance;
        this.ext = ext;
    }

    public GameData(Type type, String roleId, String roleName, String serverId,
                    String serverName, String cpServerId, String cpServerName) {

        // The balance defaults to 100.
        this(type, roleId, roleName, serverId, serverName, cpServerId, cpServerName, 100);
    }

    public GameData(Type type, String roleId, String roleName, String serverId,
                    String serverName, String cpServerId, String cpServerName, int balance) {

        // This gives a fresh empty ext map, so it is never null on this path.
        this(type, roleId, roleName, serverId, serverName, cpServerId, cpServerName, balance, new HashMap<>());
    }

    /**
     * 为了兼容旧api
     *
     * @param dataType   类型
     * @param role       角色信息
     */
    public GameData(Type dataType, Role role, Server serverInfo) {

        // Passes "v1" as the serverType, which lands in vipLevel, with a balance of 0.
        this(dataType, role, serverInfo, "v1", 0);
    }

    /**
     * 为了兼容旧api
     *
     * @param dataType   类型
     * @param role       角色信息
     */
    public GameData(Type dataType, Role role, Server serverInfo,
                    String serverType, int balance) {
        // Leaves ext as the empty default HashMap and roleCreateTime as whatever the caller's Role
        // already holds.
        this.dataType = dataType;
        this.balance = balance;
        this.serverInfo = serverInfo;
        this.roleInfo = role;
        this.vipLevel = serverType;
    }

    @Override
    public String toString() {
        // ext is not included in the output.
        return "GameData{" +
                "dataType=" + dataType +
                ", balance=" + balance +
                ", vipLevel='" + vipLevel + '\'' +
                ", serverInfo=" + serverInfo +
                ", roleInfo=" + roleInfo +
                '}';
    }

    /**
     * Mutable role record. The boxed Long counters start at 0 and roleType at an empty string, but
     * a setter can still store null in them.
     */
    public static class Role {
        public String id;

        public String name;

        public String cpServerId;

        public String cpServerName;

        public int level;

        public String partyName;

        public String partyId;

        public String roleCreateTime;

        public String roleLevelupTime;

        public String roleType = "";

        public Long powerNum = 0l;

        public Long gameVipLevel = 0l;

        public Long gameMoney = 0l;

        /**
         * This is the only private field, reached through getExperience and setExperience.
         */
        private String experience = "";

        /**
         * Leaves cpServerId, cpServerName and roleCreateTime null until they are assigned.
         */
        public Role(String id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
        }

        /**
         * Leaves level at 0.
         */
        public Role(String id, String name, String cpServerId, String cpServerName) {
            this.id = id;
            this.name = name;
            this.cpServerId = cpServerId;
            this.cpServerName = cpServerName;
        }

        public void setGameMoney(Long gameMoney) {
            this.gameMoney = gameMoney;
        }

        public Long getGameMoney() {
            return gameMoney;
        }

        public void setGameVipLevel(Long gameVipLevel) { this.gameVipLevel = gameVipLevel; }

        public Long getGameVipLevel() { return gameVipLevel; }

        public void setRoleType(String roleType) { this.roleType = roleType; }

        public String getRoleType() { return roleType; }

        public void setPartyName(String partyName) { this.partyName = partyName; }

        public String getPartyName() { return partyName; }

        public String getPartyId() {return partyId;}

        public void setPartyId(String partyId) { this.partyId = partyId; }

        public String getExperience() {
            return experience;
        }

        public void setExperience(String experience) {
            this.experience = experience;
        }

        public void setPowerNum(Long powerNum) {
            this.powerNum = powerNum;
        }

        public Long getPowerNum() {
            return powerNum;
        }

        @Override
        public String toString() {
            // Omits roleType, the Long counters, partyId and experience.
            return "Role{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", cpServerId='" + cpServerId + '\'' +
                    ", cpServerName='" + cpServerName + '\'' +
                    ", level=" + level +
                    ", partyName='" + partyName + '\'' +
                    ", roleCreateTime='" + roleCreateTime + '\'' +
                    ", roleLevelupTime='" + roleLevelupTime + '\'' +
                    '}';
        }
    }


    /**
     * Plain holder pairing the platform server id and name with the cp-side id and name.
     */
    public static class Server {
        public String id;

        public String name;

        public String cpId;

        public String cpName;

        public Server(String id, String name, String cpId, String cpName) {
            this.id = id;
            this.name = name;
            this.cpId = cpId;
            this.cpName = cpName;
        }

        @Override
        public String toString() {
            return "Server{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", cpId='" + cpId + '\'' +
                    ", cpName='" + cpName + '\'' +
                    '}';
        }
    }

    /**
     * Selects which game event the report describes.
     */
    public enum Type {
        EnterServer,                            // 进入服务器
        CreateRole,                             // 创建角色
        Exit,                                   // 退出游戏
        LevelUp                                 // 角色等级变化
    }
}
