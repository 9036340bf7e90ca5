/*
 * Holds one set of image filter settings as a serializable bean: fields with package access, all
 * but msg exposed by a getter and setter, with shadow and highlight starting at 128, print width
 * at 576, and every other field zero or null until set.
 */
package com.lanlavo.algorithm.m;

import core.lib.image.buffer.ImageBuffer;

import java.io.Serializable;

public class MmFilter_Para implements Serializable {

	int iThickness;//粗细
	int iShadow = 128;//阴影
	int iHighlight=128;
	int iPrintW=576;//打印宽度
	int iTextureType;
	String msg="AAAA";
	/**
	 * Both buffers are held by reference: each setter stores the given object itself, so later
	 * changes to that buffer show through the matching getter.
	 */
	ImageBuffer pBG1;
	ImageBuffer pBG2;

	public int getiHighlight() {
		return iHighlight;
	}

	public int getiPrintW() {
		return iPrintW;
	}

	public int getiShadow() {
		return iShadow;
	}

	public int getiTextureType() {
		return iTextureType;
	}

	public int getiThickness() {
		return iThickness;
	}

	public ImageBuffer getpBG1() {
		return pBG1;
	}

	public ImageBuffer getpBG2() {
		return pBG2;
	}

	public void setiHighlight(int iHighlight) {
		this.iHighlight = iHighlight;
	}

	public void setiPrintW(int iPrintW) {
		this.iPrintW = iPrintW;
	}

	public void setiShadow(int iShadow) {
		this.iShadow = iShadow;
	}

	public void setiTextureType(int iTextureType) {
		this.iTextureType = iTextureType;
	}

	public void setiThickness(int iThickness) {
		this.iThickness = iThickness;
	}

	public void setpBG1(ImageBuffer pBG1) {
		this.pBG1 = pBG1;
	}

	public void setpBG2(ImageBuffer pBG2) {
		this.pBG2 = pBG2;
	}
}
