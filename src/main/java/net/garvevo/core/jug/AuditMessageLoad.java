package net.garvevo.core.jug;

import net.garvevo.core.Jug;

/**
 * Jug requesting an audit load.
 * 
 */
public class AuditMessageLoad implements Jug {

}
