/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.model.MessageContent): the base type of message bodies.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
