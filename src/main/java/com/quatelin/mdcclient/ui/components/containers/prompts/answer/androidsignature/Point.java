package com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature;

/**
 * One touch position of a signature stroke, in view pixels.
 */
public class Point {
	public float x;
	public float y;
}
