/*
 * Wizard step adding no members; callers distinguish it by class alone.
 */
package com.alsator.p865.valueObjects;

public class ContainerWizardTerms extends ContainerWizardBase
{
	
}
