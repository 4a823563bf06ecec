/*
 * Holds one nearby-people result: a status string and a list of per-person records. Each record is
 * a plain set of fields with getters and setters and no logic of its own.
 */
package com.evlalin.user.nearby.person;

import java.util.List;

public class NearbyPerson {

	/**
	 * The fields are package-private, so other classes in this package can read them without the
	 * accessors.
	 */
	String status;
	List<PersonMode> data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<PersonMode> getData() {
		return data;
	}

	public void setData(List<PersonMode> data) {
		this.data = data;
	}

	/**
	 * This is a non-static inner class, so each record can only be created through an enclosing
	 * NearbyPerson instance.
	 */
	class PersonMode {
		/**
		 * Every person attribute here, including age, score and distance, is kept as a String, so
		 * callers must parse it before any numeric use.
		 */
		String u_id, u_headimg, u_name, u_degree, u_age, u_signature, u_birth,
				u_vstatus;
		/**
		 * logintime and u_logintime are separate fields with separate accessors; setting one
		 * leaves the other unchanged.
		 */
		String logintime, u_sex, u_score, u_logintime, dis;
		/**
		 * The coordinates are the only numeric fields and stay 0.0 when never set.
		 */
		double u_latitude, u_longitude;

		public String getU_id() {
			return u_id;
		}

		public void setU_id(String u_id) {
			this.u_id = u_id;
		}

		public String getU_headimg() {
			return u_headimg;
		}

		public void setU_headimg(String u_headimg) {
			this.u_headimg = u_headimg;
		}

		public String getU_name() {
			return u_name;
		}

		public void setU_name(String u_name) {
			this.u_name = u_name;
		}

		public String getU_degree() {
			return u_degree;
		}

		public void setU_degree(String u_degree) {
			this.u_degree = u_degree;
		}

		public String getU_sex() {
			return u_sex;
		}

		public void setU_sex(String u_sex) {
			this.u_sex = u_sex;
		}

		public String getU_age() {
			return u_age;
		}

		public void setU_age(String u_age) {
			this.u_age = u_age;
		}

		public String getU_vstatus() {
			return u_vstatus;
		}

		public void setU_vstatus(String u_vstatus) {
			this.u_vstatus = u_vstatus;
		}

		public String getU_score() {
			return u_score;
		}

		public void setU_score(String u_score) {
			this.u_score = u_score;
		}

		public String getU_signature() {
			return u_signature;
		}

		public void setU_signature(String u_signature) {
			this.u_signature = u_signature;
		}

		public String getDis() {
			return dis;
		}

		public void setDis(String dis) {
			this.dis = dis;
		}

		public String getLogintime() {
			return logintime;
		}

		public void setLogintime(String logintime) {
			this.logintime = logintime;
		}

		public String getU_birth() {
			return u_birth;
		}

		public void setU_birth(String u_birth) {
			this.u_birth = u_birth;
		}

		public String getU_logintime() {
			return u_logintime;
		}

		public void setU_logintime(String u_logintime) {
			this.u_logintime = u_logintime;
		}

		public double getU_latitude() {
			return u_latitude;
		}

		public void setU_latitude(double u_latitude) {
			this.u_latitude = u_latitude;
		}

		public double getU_longitude() {
			return u_longitude;
		}

		public void setU_longitude(double u_longitude) {
			this.u_longitude = u_longitude;
		}
	}

}
