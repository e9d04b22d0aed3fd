/*
 * Serializable record of one blood-pressure reading, with public fields and matching getters and
 * setters. Pressures, heart rate and weight are kept as strings. The trend chart parses high_press
 * and low_press with Integer.parseInt, reads level to pick each point's icon and colour, and
 * formats either time or time_n for its date labels depending on its mode. No setter validates or
 * converts its input.
 */
package com.belvetia.bloodpressuretv.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BloodPressInfo implements Serializable {
	/**
	 * Formatted by AESUtil.getMDTime for the chart's compact (flag 1) date labels.
	 */
	public String time;
	/**
	 * Must hold a decimal integer, as must low_press; Integer.parseInt in the chart throws
	 * NumberFormatException otherwise, for example on null or on a value such as 120.5.
	 */
	public String high_press;
	public String low_press;
	public String heart_rate;
	public String mood;
	public String remark;
	// 1理想2正常血压 3正常高值 4低血压 5轻度高血压 6中度高血压 7重度高血压
	public byte level;
	public int memberId;
	public int id;
	/**
	 * Numeric timestamp; the chart's full-size (flag 0) labels pass String.valueOf(time_n) to
	 * AESUtil's month-day and hour-minute formatters.
	 */
	public long time_n;
	public String device_no;
	public int user_id;
	public byte type;
	public String role_id;
	public String mc;
	public String device_model;
	public int device_id;
	public byte remark_type;// 备注类型
	/**
	 * The setter stores the caller's buffer itself, so its position and contents stay shared with
	 * the caller.
	 */
	public ByteBuffer remark_b;// 备注字节数组
	public int voice_remark_time;// 语音备注时间
	public String weight;// 体重

	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getHigh_press() {
		return high_press;
	}

	public void setHigh_press(String high_press) {
		this.high_press = high_press;
	}

	public String getLow_press() {
		return low_press;
	}

	public void setLow_press(String low_press) {
		this.low_press = low_press;
	}

	public String getHeart_rate() {
		return heart_rate;
	}

	public void setHeart_rate(String heart_rate) {
		this.heart_rate = heart_rate;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime_n() {
		return time_n;
	}

	public void setTime_n(long time_n) {
		this.time_n = time_n;
	}

	public String getDevice_no() {
		return device_no;
	}

	public void setDevice_no(String device_no) {
		this.device_no = device_no;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public byte getRemark_type() {
		return remark_type;
	}

	public void setRemark_type(byte remark_type) {
		this.remark_type = remark_type;
	}

	public ByteBuffer getRemark_b() {
		return remark_b;
	}

	public void setRemark_b(ByteBuffer remark_b) {
		this.remark_b = remark_b;
	}

	public int getVoice_remark_time() {
		return voice_remark_time;
	}

	public void setVoice_remark_time(int voice_remark_time) {
		this.voice_remark_time = voice_remark_time;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
