package com.alsator.p865.valueObjects;

/**
 * Messages addressed to one container (its target identifier); told apart only by its class.
 */
public class ContainerComments extends ContainerMessages
{

}
