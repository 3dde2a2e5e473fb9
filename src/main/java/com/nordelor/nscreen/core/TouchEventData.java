/*
 * Packs a touch event's action and up to pointCount pointers into one flat int array, with eight
 * slots per pointer.
 */
package com.nordelor.nscreen.core;

public class TouchEventData {
	private int action;
	//手指数量
	private int pointCount = 0; 
	//包含pointCount个Pointer的PointerProperties信息及其对应的PointerCoords的信息.
	private int[] pointCoords; 
	private int index = 0;

	public TouchEventData(int action, int pointCount) {
		super();
		this.action = action;
		this.pointCount = pointCount;
		this.pointCoords = new int[pointCount * 8];
	}

	/**
	 * Fills the next free pointer slot; pointer k uses indices 8k to 8k+7, so the second pointer's
	 * x is at 14. Calls after pointCount pointers are ignored.
	 */
	public void addOnePoint(int pointId, int pointWidth, int pointHeight,
			int pressure, int major, int minor, int x, int y) {
		if (this.index < this.pointCount) {
			pointCoords[this.index * 8] = pointId;
			pointCoords[this.index * 8 + 1] = pointWidth;
			pointCoords[this.index * 8 + 2] = pointHeight;
			pointCoords[this.index * 8 + 3] = pressure;
			pointCoords[this.index * 8 + 4] = major;
			pointCoords[this.index * 8 + 5] = minor;
			pointCoords[this.index * 8 + 6] = x;
			pointCoords[this.index * 8 + 7] = y;
			this.index++;
		}
	}
}
