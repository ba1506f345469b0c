/*
 * Plain pair of float high and low values, both 0 by default.
 */
package com.cy.oihp.data;

public  class TempInfo {

        public float highvalue;
        public float lowvalue;

}
