package dradanix;

import base.BITSET;

import java.io.Serializable;

/**
 * A status value bound to its status type; name, colour, sort number and menu come from the
 * type's ANstatusObject for the value.
 */
public class ANstatus implements Serializable
  {
  private ANstatusType type = null;
  private int value = -1;

  public ANstatus(ANstatusType type, int value)
    {
    // The type is shared, not copied; all display data is looked up there by value.
    this.type = type;
    this.value = value;
    }

  /** neues Objekt mit gleichem Typ und Wert; setValue an der Kopie aendert das Original nicht */
  public ANstatus copy()
    {
    // The copy shares the same type object; only the value is separate.
    return new ANstatus(type, value);
    }

  public int getValue()
    {
    return value;
    }

  public void setValue(int value)
    {
    this.value = value;
    }

  public String getDispName(String lang)
    {
    return type.getDispName(lang, value);
    }

  /** Sortierzahl: die Registrierungs-Reihenfolge des Status im Typ */
  public int getCount()
    {
    return type.getCount(value);
    }

  public String getDispColor()
    {
    return type.getDispColor(value);
    }

  /** Farbe eines beliebigen Status desselben Typs */
  public String getDispColor(int forStatus)
    {
    return type.getDispColor(forStatus);
    }

  /** SELECT-Menue aller Status des Typs, der eigene Wert ist markiert */
  public String getHtmlMenuSegment(String lang, int count, boolean colored, BITSET allowedStatus, boolean withJS)
    {
    // The own value is passed on as the selected entry of the menu.
    return type.getHtmlMenuSegment(lang, count, value, colored, allowedStatus, withJS);
    }

  public String toString()
    {
    // The bare number, e.g. "2" for a value of 2.
    return "" + value;
    }

  }
