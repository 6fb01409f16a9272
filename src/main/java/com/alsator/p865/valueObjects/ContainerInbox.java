/*
 * An inbox folder that adds no members, so it behaves exactly like ContainerFolder while being its
 * own type.
 */
package com.alsator.p865.valueObjects;

public class ContainerInbox extends ContainerFolder
{

}
