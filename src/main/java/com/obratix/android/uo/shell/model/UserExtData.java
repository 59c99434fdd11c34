/*
 * Describes one game event for a player (entering a server, creating a role, exiting or levelling
 * up), with the role and server involved, a balance, a VIP level string and a free-form string
 * map. The constructors build it from raw ids, from prebuilt Role and Server objects, or by
 * copying a GameData field by field. All fields are public and mutable, so callers can also fill
 * or change them after construction.
 */
package com.obratix.android.uo.shell.model;

import com.jalnovel.android.main.shell.model.GameData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserExtData {

    public Type dataType;
    public Server serverInfo;
    public Role roleInfo;

    /** 余额 */
    public int balance;
    /** 玩家VIP等级(货币等级 有就填 没有不填) */
    public String vipLevel;

    /**
     * Starts as an empty HashMap. The GameData constructor replaces it with GameData's own map
     * when that map is non-null, so both objects then share the same map instance.
     */
    public Map<String, String> ext = new HashMap<>();

    public enum Type {
        EnterServer, CreateRole, Exit, LevelUp
    }

    /**
     * Delegates with a balance of 100. vipLevel stays null because the eight-argument constructor
     * never sets it.
     */
    public UserExtData(Type type, String roleId, String roleName, String serverId, String serverName, String cpServerId, String cpServerName) {
        this(type, roleId, roleName, serverId, serverName, cpServerId, cpServerName, 100);
    }

    /**
     * Defaults the VIP level to "v1" and the balance to 0.
     */
    public UserExtData(Type type, Role role, Server server) {
        this(type, role, server,  "v1" , 0);
    }

    /**
     * Stores role and server by reference with no null check, unlike the id-based constructors,
     * which always create new objects.
     */
    public UserExtData(Type type, Role role, Server server, String viplv, int balance) {
        this.dataType = type;
        this.roleInfo = role;
        this.serverInfo = server;
        this.vipLevel = viplv;
        this.balance = balance;
    }

    public UserExtData(Type type, String roleId, String rolename, String serverId, String serverName, String cpServerId, String cpServerName, int balance) {
        this.dataType = type;
        // The Role gets level 1, and its own cpServerId and cpServerName stay null because the cp
        // ids go only to the Server.
        this.roleInfo = new Role(roleId, rolename, 1);
        Date date = new Date();
        // The creation time is the current epoch time in milliseconds as decimal text. partyName
        // and roleLevelupTime stay null.
        this.roleInfo.roleCreateTime = date.getTime() + "";
        this.serverInfo = new Server(serverId, serverName, cpServerId, cpServerName);
        this.balance = balance;
    }

    /**
     * Converts GameData into this class's own types. roleInfo and serverInfo stay null when
     * GameData has none, and ext keeps its empty map when GameData's map is null.
     */
    public UserExtData(GameData gameData) {
        if( gameData.roleInfo != null )
        {
            // The four-argument Role constructor leaves level at 0, so level is copied separately
            // below. powerNum, roleType, gameVipLevel and gameMoney are not copied and keep their
            // defaults.
            this.roleInfo = new Role(gameData.roleInfo.id,  gameData.roleInfo.name,  gameData.roleInfo.cpServerId,   gameData.roleInfo.cpServerName);
            this.roleInfo.level = gameData.roleInfo.level;
            this.roleInfo.roleCreateTime = gameData.roleInfo.roleCreateTime;
            this.roleInfo.partyName = gameData.roleInfo.partyName;
            this.roleInfo.roleLevelupTime = gameData.roleInfo.roleLevelupTime;
        }

        if( gameData.serverInfo != null ){
            this.serverInfo = new Server( gameData.serverInfo.id, gameData.serverInfo.name, gameData.serverInfo.cpId,  gameData.serverInfo.cpName);
        }

        if( gameData.ext != null )
            ext = gameData.ext;

        // Each of the four cases maps to the Type of the same name. Any value outside these cases
        // leaves dataType null.
        switch ( gameData.dataType )
        {
            case EnterServer:
                this.dataType = Type.EnterServer;
                break;
            case CreateRole:
                this.dataType = Type.CreateRole;
                break;
            case Exit:
                this.dataType = Type.Exit;
                break;
            case LevelUp:
                this.dataType = Type.LevelUp;
                break;
        }

        this.balance = gameData.balance;
        this.vipLevel = gameData.vipLevel;
    }

    @Override
    public String toString() {
        return "UserExtData{" +
                "dataType=" + dataType +
                ", balance=" + balance +
                ", vipLevel='" + vipLevel + '\'' +
                ", serverInfo=" + serverInfo +
                ", roleInfo=" + roleInfo +
                ", ext=" + ext.toString() +
                '}';
    }

    /**
     * Server identity held as two id and name pairs: the plain id and name, and the cp pair that
     * the GameData constructor fills from cpId and cpName.
     */
    public static class Server {
        public Server(String id, String name, String cpId, String cpName) {
            this.id = id;
            this.name = name;
            this.cpId = cpId;
            this.cpName = cpName;
        }

        public String id;
        public String name;
        public String cpId;
        public String cpName;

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
     * Each constructor sets id and name plus either the level or the cp server pair. All other
     * fields keep their defaults until assigned.
     */
    public static class Role {
        public Role(String id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
        }

        public Role(String id, String name, String cpServerId, String cpServerName) {
            this.id = id;
            this.name = name;
            this.cpServerId = cpServerId;
            this.cpServerName = cpServerName;
        }

        public String id;
        public String name;
        public String cpServerId;
        public String cpServerName;
        public int level;
        public String partyName;
        public String roleCreateTime;
        public String roleLevelupTime;
        /**
         * The boxed fields start at 0L and roleType starts at "", so the getters return non-null
         * values until a setter stores null.
         */
        public Long powerNum = 0L;
        public String roleType = "";
        public Long gameVipLevel = 0L;
        public Long gameMoney = 0L;

        public void setGameMoney(Long gameMoney) {
            this.gameMoney = gameMoney;
        }

        public Long getGameMoney() {
            return gameMoney;
        }

        public void setGameVipLevel(Long gameVipLevel) {
            this.gameVipLevel = gameVipLevel;
        }

        public Long getGameVipLevel() {
            return gameVipLevel;
        }

        public void setRoleType(String roleType) {
            this.roleType = roleType;
        }

        public String getRoleType() {
            return roleType;
        }

        public void setPartyName(String partyName) {
            this.partyName = partyName;
        }

        public String getPartyName() {
            return partyName;
        }

        public void setPowerNum(Long powerNum) {
            this.powerNum = powerNum;
        }

        public Long getPowerNum() {
            return powerNum;
        }

        /**
         * Leaves out powerNum, roleType, gameVipLevel and gameMoney.
         */
        @Override
        public String toString() {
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
}
