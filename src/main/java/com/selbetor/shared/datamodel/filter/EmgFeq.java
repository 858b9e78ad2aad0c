/*
 * Filter levels 25, 35 and 45 plus off; getFeq returns each level's number, and zero for off.
 */
package com.selbetor.shared.datamodel.filter;

public enum EmgFeq {
	level_25(25),
	level_35(35),
	level_45(45),
	off(0);

	
	private EmgFeq(int feq){
		_feq = feq;
	}
	
	public int getFeq(){
		return _feq;
	}
	private int _feq;
}
