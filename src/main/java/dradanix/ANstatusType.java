/*
 * Keeps a registry of status definitions as an ordered list of ANstatusObject entries and renders
 * them as an HTML status menu. Entries are found by their numeric id through a linear lookup.
 * register creates an entry the first time an id appears, and later calls only update its color,
 * icon and menu position; the running counter gives each new entry its registration index. The
 * query methods return fixed defaults for unknown ids. getHtmlMenuSegment emits one OPTION per
 * used entry inside a SELECT named item plus the count, in menu-position order when any entry has
 * a position and in registration order otherwise.
 */
package dradanix;

import base.ANlogger;
import base.BITSET;
import base.LanguageBundle;

import java.io.Serializable;
import java.util.ArrayList;

import objects.ANstatusObject;

public class ANstatusType extends ArrayList implements Serializable
  {
  private static final String sectionN = "ANstatusType";

  // in AC verwendete Default-Farben:
  public static final String DEFAULT_COLOR = "rgb(255, 255, 255)";
  /**
   * Doublepagedata falls back to this color when it has no page object.
   */
  public static final String DISABLED_COLOR = "rgb(196, 196, 196)";
  public static final String GREEN         = "rgb(175, 215, 175)";
  public static final String RED           = "rgb(215, 175, 175)";
  public static final String BLUE          = "rgb(175, 175, 215)";
  public static final String YELLOW        = "rgb(215, 215, 155)";
  public static final String WHITE         = "rgb(255, 255, 155)";

  public static final int ALL = -1;

  public static final boolean SELECTABLE     = true;
  public static final boolean NOT_SELECTABLE = false;

  /**
   * Index handed to the next newly registered entry; the constructor starts it at 0 and register
   * raises it only when it adds an entry, so registering a known id again does not use up an
   * index.
   */
  private int counter = -1;

  public ANstatusType()
    {
    super();
    counter = 0;
    }
    
  private String getMsg(String lang, String msgID)
    {
    // Looks the message up with an empty section name, unlike the servlet, which passes its own
    // section.
    return LanguageBundle.getMsg(lang, "", msgID); // FIXME: das geht nur, so lange alle Statustypen hier in einer Liste verarbeitet werden!
    }

  private static void debug(String msg)
    {
    ANlogger.debug("ANstatusType: "+msg);
    }

  /**
   * Compares each entry's id with value and returns the first match, or null when the id was never
   * registered; every accessor below relies on it, so each call costs one pass over the list.
   */
  public ANstatusObject lookup(int value)
    {
    for (int i=0; i < size(); i++)
      {
      ANstatusObject sObj = (ANstatusObject)get(i);
      if (sObj.getId() == value)
        return sObj;
      }
    return null;
    }
    
  /**
   * A new id gets the current counter as its index. For a known id, msgID and selectable stay as
   * first registered. A null or empty color keeps the old color. A null iconname keeps the old
   * icon, while an empty one clears it. posInMenu is always overwritten, so passing -1 takes the
   * entry out of positional ordering.
   */
  public void register(int valueid, String color, String msgID, boolean selectable, String iconname, int posInMenu)
    {
    ANstatusObject obj = lookup(valueid);
    if (obj == null)
      {
      obj = new ANstatusObject(valueid, color, msgID, selectable, counter, iconname);
      obj.setPosInMenu(posInMenu);
      add(obj);
      counter++;
      }
    else // wenn schon vorhanden: nachtraeglich ggf. noch das eine oder andere feld neu setzen ...
      {
      if (color != null && !color.equals(""))
        obj.setColor(color);
      if (iconname != null && !iconname.equals(""))
        obj.setIconname(iconname);
      else
        if (iconname != null && iconname.equals(""))
          obj.setIconname("");
      obj.setPosInMenu(posInMenu);
      }
    }

  /**
   * Unknown ids are ignored silently, here and in setUnused.
   */
  public void setDescription(int value, String description)
    {
    if (lookup(value) != null)
      lookup(value).setDispName(description);
    }
    
  public void setUnused(int value)
    {
    if (lookup(value) != null)
      lookup(value).setUnused();
    }
    
  /**
   * The value must be registered: for an unknown id lookup returns null and the call throws a
   * NullPointerException.
   */
  public int getCount(int value)
    {
    return lookup(value).getCount();
    }

  /**
   * Unknown ids get DEFAULT_COLOR, so a menu can still be colored for a value that was never
   * registered.
   */
  public String getDispColor(int value)
    {
    ANstatusObject so = lookup(value);
    if (so == null)
      return DEFAULT_COLOR;
    else
      return so.getColor();
    }

  public String getIconname(int value)
    {
    ANstatusObject so = lookup(value);
    if (so == null)
      return "";
    else
      return so.getIconname();
    }

  /**
   * Unknown ids yield the placeholder "???", the same marker getDispName uses.
   */
  public String getMsgID(int value)
    {
    if (lookup(value) == null)
      return "???";
    else
      return lookup(value).getMsgID();
    }

  /**
   * An explicitly set display name wins; when it is null or empty, the text comes from the message
   * bundle using the registered msgID in the requested language.
   */
  public String getDispName(String lang, int value)
    {
    ANstatusObject obj = lookup(value);
    if (obj == null)
      return "???";

    if (obj.getDispName() == null || obj.getDispName().equals(""))
      return getMsg(lang, obj.getMsgID());
    else
      return obj.getDispName();
    }

  /**
   * Unknown ids default to SELECTABLE.
   */
  public boolean getSelectable(int value)
    {
    if (lookup(value) == null)
      return SELECTABLE; // default
    else
      return lookup(value).getSelectable();
    }

  /** zum Erkennen, ob die "posInMenu"-Daten ausgewertet werden sollen oder nicht **/
  public boolean hasPositions()
    {
    // Positions count as present as soon as one entry has posInMenu of 0 or more; entries left at
    // -1 then drop out of the menu, because searchStatObj never matches them.
    ANstatusObject sobj = null;
    for (int v=0; v < size(); v++)
      {
      sobj = (ANstatusObject)get(v);
      if (sobj != null && sobj.getPosInMenu() > -1) // mind. einer gefunden --> was sinnvolles ...
        return true;
      }
    return false;
    }
    
  /** ueber die in der Liste abgelegte Reihenfolge
      das aktuelle ANstatusObject suchen
      setUnused(...) wurde schon beruecksichtigt
    **/
  public ANstatusObject searchStatObj(int value)
    {
    // value is a menu position, not a status id: the first used entry whose posInMenu equals it is
    // returned, and a position no entry holds yields null.
    for (int v=0; v < size(); v++)
      {
      ANstatusObject sobj = (ANstatusObject)get(v);
      if (sobj != null && !sobj.unused()) // schon mal was gefunden?
        {
        if (sobj.getPosInMenu() > -1) // sinnvolles ergebnis?
          {
          if (sobj.getPosInMenu() == value) // ist es das gesuchte?
            return sobj;
          }
        }
      }
    return null;
    }
    
  /**
   * Builds one OPTION. It is marked selected for the current status and takes the entry's color as
   * its background only when colored is set. With JavaScript enabled, an onclick reports
   * item<count>=<value>.
   */
  private String emitStatusChangeMenuOption(ANstatusObject sObj, String lang, int currvalue, boolean colored, BITSET allowedStatus, boolean withJS, int count)
    {
    if (sObj == null) return "";
    String js = "";
    int actualstatus = sObj.getId();
    String color = getDispColor(actualstatus);
    String sel = "";
    String style = "";
    String classid = "";
    String val = "";
    String disabled = "";
    
    if (actualstatus == currvalue)
      sel = " selected "; // HTML-non-XHTML: Attribut ohne anfuehrungszeichen
    else
      sel = "";
      
    if (colored)
      style = " style=\"background-color: " + color + "; border-width: 0;\" ";
    else
      style = " style=\"border-width: 0;\" ";
      
    // nicht-anwaehlbare Menue-Punkte werden disabled, ausser es ist der aktuelle Status;
    // sonst entscheidet allowedStatus
    if (!sObj.getSelectable() && actualstatus != currvalue)
      {
      // A non-selectable entry other than the current one is disabled and gets an empty value, so
      // choosing it carries no status.
      val = "";
      disabled = " disabled";
      }
    else
      {
      // Otherwise allowedStatus alone decides, so it must not be null here, and even the current
      // status is disabled when its bit is clear. Example: current 3, entry 3 not selectable, bit
      // 3 unset gives value "3" but disabled.
      val = ""+actualstatus;
      if (allowedStatus.hasBitSet(actualstatus))
        disabled = "";
      else
        disabled = " disabled";
      }
    if (!disabled.equals("")) // dann CSS markieren, damit der Browser die Option optisch unterscheiden kann
      classid = " class=\"option-disabled\"";
    else
      classid = "";
      
    if (withJS)
      {
      js = " onclick=\"dradanix_xmlhttp.selectOption('item" + count + "=" + val + "');\"";
      }
    
    // The label comes from getDispName, so either the set display name or the bundle message
    // appears.
    return "<OPTION " + disabled + classid + style + sel + " value=\"" + val + "\"" + js + ">" + getDispName(lang, actualstatus) + "</OPTION>\n";
    }
    
  /** erzeugt ein HTML-<SELECT>-TAG mit allen noch verfuegbaren Status;
      der aktuelle wird markiert,
      SELECTABLE-Eigenschaften und allowedStatus werden ebenfalls ausgewertet
    **/
  public String getHtmlMenuSegment(String lang, int count, int currvalue, boolean colored, BITSET allowedStatus, boolean withJS)
    {
    String s = "";
    // The select name item<count> forms the request parameter that carries the chosen value back;
    // the onchange handler sends it as name=value.
    String name = " name=\"item" + count + "\"";
    String style = "";
    // The closed menu shows the color of the current value, or DEFAULT_COLOR for an unknown one.
    if (colored)
      style = "style=\"background-color: " + getDispColor(currvalue) + "; \"";
    else
      style = "";
    String js = "";
    // Javascript-Handler: die Zustandsaenderung wird an selectOptionOnchange uebergeben
    if (withJS)
      js = " onchange=\"dradanix_xmlhttp.selectOptionOnchange(this.name+'='+this.value);\"";
    s = "<SELECT class=\"status-menu\" " + style + name + js + ">\n";
    
    // wenn es fuer die iteration eine anzeigereihenfolge-zuordnung gibt ...
    ANstatusObject sObj = null; // traegt nach Bedarf das Anzeige-Objekt
    // With positions, i runs over menu positions 0 to size()-1, so an entry placed at or beyond
    // size() is never listed; without them, list order is used. Example: entries at positions 2, 0
    // and -1 list position 0, then 2, and drop the -1 entry.
    for (int i=0; i < size(); i++)
      {
      if (hasPositions()) // suchanweisung/-algorithmus
        sObj = searchStatObj(i);
      else
        sObj = (ANstatusObject)super.get(i); // direkt ueber die position
      
      // searchStatObj already filters unused entries; this check matters for the direct path.
      if (sObj != null && !sObj.unused())
        {
        s = s + emitStatusChangeMenuOption(sObj, lang, currvalue, colored, allowedStatus, withJS, count);
        }
      } // for i
    s = s + "</SELECT>\n";
    return s;
    }

  public String toString()
    {
    String s = "[";
    for (int i=0; i < size(); i++)
      {
      ANstatusObject sObj = (ANstatusObject)super.get(i);
      // Entries with an empty display name print as id:<leer>; getDispName must not return null
      // here, since equals is called on its result.
      if (sObj.getDispName().equals(""))
        s = s + sObj.getId() + ":" + "<leer>" + " ";
      else
        s = s + sObj.getId() + ":" + sObj.getDispName() + " ";
      }
    return s + "]";
    }
    
  }
