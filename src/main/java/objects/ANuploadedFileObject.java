package objects;

import base.LanguageBundle;
import dradanix.Userdata;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * A file uploaded to a topic: its name (what the server is told) and size; ANuploadedFileList
 * selects it by name.
 */
public class ANuploadedFileObject implements Serializable
{
  private String name = null;
  private long size = 0;      // Bytes
  private boolean selected = false;

  public ANuploadedFileObject(String name, long size)
  {
    this.name = name;
    this.size = size;
  }

  public String getName() { return name; }

  public void setSelected() { selected = true; }
  public void setUnselected() { selected = false; }
  public boolean getSelected() { return selected; }

  /** Auswahlknopf (Parameter "uploadedfile"=Name) mit Name und Groesse in KB, Zahl in der Sprache lang */
  public String toHtml(String lang)
  {
    // Rounds up to whole KB: 0 bytes show as 0, 1 byte as 1, 1025 bytes as 2.
    String kb = NumberFormat.getInstance(LanguageBundle.constructLocale(lang)).format((size + 1023) / 1024);
    // The name is escaped both as the value the form sends back as "uploadedfile" and as the
    // visible label.
    return "<INPUT type=\"radio\" name=\"uploadedfile\" value=\"" + Userdata.escapeHtml(name) + "\"" + (selected ? " checked" : "") + ">"
      + Userdata.escapeHtml(name) + " (" + kb + " KB)\n";
  }
}
