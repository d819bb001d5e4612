/*
 * Stores a 3x3 matrix of floats for coordinate calculation as nine fields named aRC by row and
 * column, each with a plain setter and getter; the class does no arithmetic itself.
 */
package com.bravero.img;

import java.io.Serializable;

/**
 *虫极BTIOS素材服务
 *
 *坐标计算矩阵的描述类
 *
 **/

public class BTMatrix implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = -802780735947260335L;
	
	private float a00; //x轴转动
	private float a01; //x轴斜剪
	private float a02; //横向动
	private float a10; //y轴斜剪
	private float a11; //y轴转动
	private float a12; //纵向动
	/**
	 * Every field defaults to 0, so a new instance is the zero matrix, not the identity; a caller
	 * wanting the identity sets a00, a11 and a22 to 1.
	 */
	private float a20;
	private float a21;
	private float a22;
	
	public void setA00(float a00) {
		this.a00 = a00;
	}
	public float getA00() {
		return a00;
	}
	public void setA01(float a01) {
		this.a01 = a01;
	}
	public float getA01() {
		return a01;
	}
	public void setA02(float a02) {
		this.a02 = a02;
	}
	public float getA02() {
		return a02;
	}
	public void setA10(float a10) {
		this.a10 = a10;
	}
	public float getA10() {
		return a10;
	}
	public void setA11(float a11) {
		this.a11 = a11;
	}
	public float getA11() {
		return a11;
	}
	public void setA12(float a12) {
		this.a12 = a12;
	}
	public float getA12() {
		return a12;
	}
	public void setA20(float a20) {
		this.a20 = a20;
	}
	public float getA20() {
		return a20;
	}
	public void setA21(float a21) {
		this.a21 = a21;
	}
	public float getA21() {
		return a21;
	}
	public void setA22(float a22) {
		this.a22 = a22;
	}
	public float getA22() {
		return a22;
	}

}
