package com.alsator.p865.valueObjects;

/**
 * Home folder meant for tablets (content type "IPadHome"); it is removed from the content when it
 * is loaded, so it is told apart only by its class.
 */
public class ContainerIPadHome extends ContainerFolder
{

}
