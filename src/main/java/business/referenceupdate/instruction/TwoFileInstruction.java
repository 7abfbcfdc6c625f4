/*
 * Serves as the base for copy and move, adding a target file. Construction fails through
 * failInvalid if the target name is empty or the source does not already exist, so parse rejects
 * the line and the whole read of the instruction file stops.
 */
package business.referenceupdate.instruction;

import app.resources2.StringIds;
import app.util.AppFiles;

import java.io.File;

public abstract class TwoFileInstruction extends Instruction {
    public File target;

    public TwoFileInstruction(String text, String sourceName, String targetName) {
        super(text, sourceName);

        if (AppFiles.isNullOrEmpty(targetName)) {
            failInvalid(StringIds.business_missing_target_file, text);
            throw new AssertionError();
        }
        target = new File(targetName);

        // Source existence is checked at parse time, after the target name, so a line with both
        // problems reports the missing target.
        if (!this.source.exists()) {
            failInvalid(StringIds.business_missing_source_file, text);
            throw new AssertionError();
        }
    }
}
