package com.alsator.p865.valueObjects;

/**
 * Wizard step listing the user's projects as its children; told apart only by its class.
 */
public class ContainerWizardProjects extends ContainerFolder
{
	
}
