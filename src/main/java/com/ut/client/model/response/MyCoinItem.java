/*
 * An empty class with no fields or methods of its own.
 */
package com.ut.client.model.response;

public class MyCoinItem {
}
