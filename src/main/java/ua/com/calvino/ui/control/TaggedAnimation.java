/*
 * Lets one animation listener tell animations apart by an int tag.
 */
package ua.com.calvino.ui.control;

public interface TaggedAnimation {
	int getTag();
}
