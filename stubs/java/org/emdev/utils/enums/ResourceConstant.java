/*
 * Stand-in for org.emdev.utils.enums.ResourceConstant of the PDF viewer engine, because that
 * engine can't be had here. Implemented by BookRotationType.
 */
package org.emdev.utils.enums;

public interface ResourceConstant {

	String getResValue();
}
