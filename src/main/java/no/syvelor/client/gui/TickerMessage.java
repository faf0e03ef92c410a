/*
 * Holds one ticker entry: a title, text and image address fixed at construction, plus a JLabel
 * that is attached later with setComponent.
 */
package no.syvelor.client.gui;

import javax.swing.JLabel;

/**
 * A ticker message.
 *
 */
public class TickerMessage
{

    private String title;
    private String text;
    private String urlToImage;
    /**
     * Null until setComponent is called; getComponent returns whatever label was attached last.
     */
    private JLabel component;

    /**
     * Constructor
     * @param title
     * @param text
     * @param urlToImage 
     */
    public TickerMessage(String title, String text, String urlToImage)
    {
        this.title = title;
        this.text = text;
        this.urlToImage = urlToImage;
    }

    public String getTitle()
    {
        return title;
    }

    public String getText()
    {
        return text;
    }

    
    public JLabel getComponent()
    {
        return component;
    }
    
    public void setComponent(JLabel component)
    {
        this.component = component;
    }

    public String getUrlToImage()
    {
        return urlToImage;
    }
  
}
