/*
 * Serializable holder of a member's id, number, age, height, weight and other integer fields, all
 * public.
 */
package com.belvetia.bloodpressuretv.bean;

import java.io.Serializable;

public class MembersInfo implements Serializable{

	private static final long serialVersionUID = -6838816196173454960L;
	public int id;
	 public String number;
	 public int age;
	 public int height;
	 public int weight;
	 public int his;
	 public int loc_id;

}
