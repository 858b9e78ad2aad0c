/*
 * Filter levels, each holding the integer frequency that getFeq returns; off holds zero.
 */
package com.selbetor.shared.datamodel.filter;

public enum AcFeq {
	level_50 (50),
	level_60 (60),
	off (0);
	private int _feq;
	private AcFeq(int feq){
		_feq = feq;
	}
	public int getFeq(){
		return _feq;
	}
	
}
