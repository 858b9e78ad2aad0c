/*
 * Filter levels 70, 100 and 150 plus off; getFeq returns each level's number, and zero for off.
 */
package com.selbetor.shared.datamodel.filter;

public enum LowFeq {
	level_70(70),
	level_100(100),
	level_150(150),
	off(0);


	
	private LowFeq(int feq){
		_feq = feq;
	}
	
	public int getFeq(){
		return _feq;
	}
	private int _feq;
	
}
