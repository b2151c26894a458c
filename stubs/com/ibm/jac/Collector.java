// Stand-in for the collector host's API: the program that loads collectors can't be had, so this
// holds only the members that the collector and the runner call.
package com.ibm.jac;

import java.util.Vector;

public interface Collector {

	public void start();

	public String getDescription();

	public int getReleaseNumber();

	public String[] getCompatibleOS();

	public Vector getParameters();
}
