/*
 * Connection settings for an FTP server, all kept as strings, including the port.
 */
package com.cy.oihp.data;

public class FtpData {
    public String ip;
    public String pass;
    public String user;
    public String port;
}
