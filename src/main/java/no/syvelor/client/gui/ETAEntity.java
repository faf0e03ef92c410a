/*
 * Pairs a berth name with an integer eta, both set once in the constructor and only read
 * afterwards.
 */
package no.syvelor.client.gui;

public class ETAEntity
{
    private String berth;
    private int eta;

    public ETAEntity(String berth, int eta)
    {
        this.berth = berth;
        this.eta = eta;
    }

    /**
     * @return the berth
     */
    public String getBerth()
    {
        return berth;
    }

    /**
     * @return the eta
     */
    public int getEta()
    {
        return eta;
    }
}
