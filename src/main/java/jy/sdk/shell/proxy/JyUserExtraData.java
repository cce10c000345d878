/*
 * Carries one snapshot of a player's account, server and role details, tagged by dataType with one
 * of the TYPE_ constants, such as server selection, role creation or level-up. Fields are filled
 * through setters and read back through getters, with no checks on any value. Several text fields
 * start with placeholder defaults rather than null. toString prints only the type, ids, names and
 * level.
 */
package jy.sdk.shell.proxy;

import java.util.HashMap;

public class JyUserExtraData {
	/**
	 * These give the values 1 to 8 for dataType, but setDataType accepts any int, so nothing ties
	 * the field to this set.
	 */
	public static final int TYPE_SELECT_SERVER = 1;

	public static final int TYPE_CREATE_ROLE = 2;

	public static final int TYPE_ENTER_GAME = 3;

	public static final int TYPE_LEVEL_UP = 4;

	public static final int TYPE_EXIT_GAME = 5;

	public static final int TYPE_TASK = 6;//任务

	public static final int TYPE_HONOR = 7;//荣耀

	public static final int TYPE_VIP_UP = 8; // vip

	/**
	 * Zero until set, which matches none of the TYPE_ constants.
	 */
	private int dataType;

	// 账户id
	private String jyUid;
	// 选中的serverId
	private String serverId;
	// 选中的serverName
	private String serverName;

	/**
	 * roleId and roleName have no default and stay null until set, unlike most other text fields
	 * here.
	 */
	private String roleId;
	// 职业Id
	private int professionId;
	/**
	 * Uses the same 无 default as the party and friendship fields, which their comments treat as
	 * meaning none.
	 */
	private String profession = "无";
	private String roleName;
	// 性别
	private String roleGender = "男";
	// 角色当前等级
	private int roleLevel;
	// 战力
	private int power;
	// 余额
	private String banlance = "0";
	// vip等级
	private int vip;
	// 帮派ID
	private int partyId;
	// 帮派名称 无 或 空 表示没帮派
	private String partyName = "无";
	// 帮派角色ID
	private int partyRoleId;
	// 帮派角色名称 无 或 空 表示没帮派
	private String partyRoleName = "无";
	// 朋友关系 无 或 空 表示没有朋友关系
	private String friendShip = "无";
	// 剩余货币数量
	private int remainCoinNum;
	// 历史充值
	private int payTotal;
	// 角色创建时间
	private int roleCreateTime;

	// 角色升级时间
	private int roleLevelUpTime;

	// 任务id
	public int task_id;
	// 任务名称
	public String task_name;
	// 任务状态
	public int task_status = 1;

	// 荣耀id
	public int honor_id;
	// 荣耀名称
	public String honor_name;
	
	/**
	 * Holds extra key-value pairs beyond the fixed fields; the setter stores the caller's map
	 * itself, so later changes to that map show through getSpare.
	 */
	private HashMap<String, String> spare;

	/**
	 * Balance is kept as text, defaulting to "0", unlike the int coin and pay totals.
	 */
	public String getBanlance() {
		return banlance;
	}

	public int getDataType() {
		return dataType;
	}

	public String getFriendShip() {
		return friendShip;
	}

	public int getHonor_id() {
		return honor_id;
	}

	public String getHonor_name() {
		return honor_name;
	}

	public String getJyUid() {
		return jyUid;
	}

	public int getPartyId() {
		return partyId;
	}

	public String getPartyName() {
		return partyName;
	}

	public int getPartyRoleId() {
		return partyRoleId;
	}

	public String getPartyRoleName() {
		return partyRoleName;
	}

	public int getPayTotal() {
		return payTotal;
	}

	public int getPower() {
		return power;
	}

	public String getProfession() {
		return profession;
	}

	public int getProfessionId() {
		return professionId;
	}

	public int getRemainCoinNum() {
		return remainCoinNum;
	}

	/**
	 * Both time fields are int and read 0 when never set.
	 */
	public int getRoleCreateTime() {
		return roleCreateTime;
	}

	public String getRoleGender() {
		return roleGender;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public int getRoleLevelUpTime() {
		return roleLevelUpTime;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public HashMap<String, String> getSpare() {
		return spare;
	}

	/**
	 * The task and honor fields are public as well as having accessors, so callers can also set
	 * them directly without these methods.
	 */
	public int getTask_id() {
		return task_id;
	}

	public String getTask_name() {
		return task_name;
	}

	/**
	 * Reads 1 until set.
	 */
	public int getTask_status() {
		return task_status;
	}

	public int getVip() {
		return vip;
	}

	public void setBanlance(String banlance) {
		this.banlance = banlance;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setFriendShip(String friendShip) {
		this.friendShip = friendShip;
	}

	public void setHonor_id(int honor_id) {
		this.honor_id = honor_id;
	}

	public void setHonor_name(String honor_name) {
		this.honor_name = honor_name;
	}

	public void setJyUid(String jyUid) {
		this.jyUid = jyUid;
	}

	public void setPartyId(int partyId) {
		this.partyId = partyId;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setPartyRoleId(int partyRoleId) {
		this.partyRoleId = partyRoleId;
	}

	public void setPartyRoleName(String partyRoleName) {
		this.partyRoleName = partyRoleName;
	}

	public void setPayTotal(int payTotal) {
		this.payTotal = payTotal;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public void setProfessionId(int professionId) {
		this.professionId = professionId;
	}

	public void setRemainCoinNum(int remainCoinNum) {
		this.remainCoinNum = remainCoinNum;
	}

	public void setRoleCreateTime(int roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public void setRoleGender(String roleGender) {
		this.roleGender = roleGender;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleLevelUpTime(int roleLevelUpTime) {
		this.roleLevelUpTime = roleLevelUpTime;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setSpare(HashMap<String, String> spare) {
		this.spare = spare;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public void setTask_status(int task_status) {
		this.task_status = task_status;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	@Override
	public String toString() {
		// Leaves out profession, party, payment, task, honor and spare fields, so log lines built
		// from it show only identity, server and level.
		return "UserExtraData [dataType=" + dataType + ", jyUid=" + jyUid + ", serverId=" + serverId + ", serverName="
				+ serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "]";
	}

}
