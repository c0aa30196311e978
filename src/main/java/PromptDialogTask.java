import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant taskdef for opening a Java-Swing dialog prompting for user input.
 * 
 */
public class PromptDialogTask extends Task {
   private String propertyName = null;
   private String prompt = null;
   private String windowTitle = null;
   private String defaultValue = null;
   /**
    * When true and no defaultvalue is set, the property's current value seeds the dialog.
    */
   private boolean useExisting = false;
   private boolean required = true;

   public void setProperty(String propertyName) {
      this.propertyName = propertyName;
   }

   public void setPrompt(String prompt) {
      this.prompt = prompt;
   }

   public void setWindowtitle(String windowTitle) {
      this.windowTitle = windowTitle;
   }

   public void setDefaultvalue(String defaultValue) {
      this.defaultValue = defaultValue;
   }

   public void setUseexisting(boolean useExisting) {
      this.useExisting = useExisting;
   }

   public void setRequired(boolean required) {
      this.required = required;
   }

   /**
    * Ant calls the setX methods from the attributes property, prompt, windowtitle, defaultvalue,
    * useexisting and required before this runs; only property and prompt must be given.
    */
   public final void execute() throws BuildException {
      if (propertyName == null || prompt == null) {
         throw new BuildException("These attributes are required: property, prompt");
      }
      // Assigning the fallback into the field means it persists if the task object is executed
      // again.
      if (windowTitle == null) {
         windowTitle = "Build Prompt";
      }
      // Treat no default value as equal to the empty string
      if (defaultValue == null) {
         if (useExisting) {
            // If the property already existed, then use the existing
            // value as the default. Make sure it's not null/undefined
            // before asseting it.
            defaultValue = project.getProperty(propertyName);
            if (defaultValue == null) {
               defaultValue = "";
            }
         } else {
            defaultValue = "";
         }
      }

      // showInputDialog returns null when the user cancels or closes the dialog, and otherwise the
      // text-field contents, possibly empty. Passing null for the selection values makes it show a
      // free-text field seeded with defaultValue. The owner frame is disposed afterwards so its
      // native window doesn't keep the JVM alive.
      JFrame owner = new JFrame();
      String result = (String) JOptionPane.showInputDialog(
         owner,
         prompt,
         windowTitle,
         JOptionPane.PLAIN_MESSAGE,
         null, // no icon
         null, // no selection - use text field
         defaultValue
      );
      owner.dispose();

      // An empty string still counts as an answer and is stored, so required only guards against
      // cancel.
      if (result != null) {
         // User entered something, continue execution
         project.setProperty(propertyName, result);
      } else {
         if (required) {
            // User pressed cancel, and value is required
            throw new BuildException("User pressed \"Cancel\" at a required prompt");
         }
         // User pressed cancel, but value is not required.
         // We don't touch the property at all.
      }
   }
}
