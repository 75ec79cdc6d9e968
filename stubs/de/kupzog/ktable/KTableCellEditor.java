package de.kupzog.ktable;

/**
 * Stand-in for KTable's cell editor type; the client's models never return one.
 */
public interface KTableCellEditor {
}
