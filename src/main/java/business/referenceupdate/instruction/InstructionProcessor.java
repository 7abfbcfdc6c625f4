/*
 * Runs an instruction file in one pass. processInstructions opens RefUpdateLog.txt beside the
 * file. readInstructions parses every pending line and rewrites the file with only the lines
 * already marked done. executeInstructions then runs each instruction in order and appends it
 * back: with a "--" prefix on success, unchanged on failure. A later run therefore skips completed
 * work and retries failures. When every outcome is Succeeded, DeploySuccessful.txt is written
 * beside the file. A parse error throws before the rewrite, leaving the file untouched.
 */
package business.referenceupdate.instruction;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.util.AppFiles;

import com.renvaro.business.referenceupdate.updatefileprocessor.CouldNotAccessInstructionFileException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionFailedException;
import com.renvaro.business.referenceupdate.updatefileprocessor.NonCriticalInstructionFailureException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Processes update instructions
 */
public final class InstructionProcessor {
    /**
     * Executes update instructions.  Lines in the file already starting with '--' are assumed to have
     * been executed in a previous attempt at updating the reference data and hence are ignored.
     * Otherwise, instructions are executed and a record kept of the results.
     * Completed instructions are prefixed with '--' so that they will not be re-executed.
     *
     * @param instructions File outlining instructions to update the reference data
     * @return List of instructions and their respective outcomes
     * @throws FileNotFoundException Provided instruction file parent directory does not exist
     * @throws CouldNotAccessInstructionFileException Provided instruction file could not be read
     * @throws InvalidInstructionException One or more instructions has been found to be invalid
     * @throws InstructionFailedException One or more instructions has failed with an unrecoverable error
     * @throws IOException Instruction file could not be accessed for writing
     */
    @SneakyThrows
    public List<InstructionOutcome> processInstructions(File instructions) throws InstructionException, IOException {
        File parent = instructions.getParentFile();
        if (parent.exists()) {
            LogWriter logger = null;
            try {
                // LogWriter swallows its own I/O errors, so a log that cannot be opened never
                // stops processing.
                logger = new LogWriter(new File(parent, "RefUpdateLog.txt"));
                logger.log(String.format(BaseApplication.appContext.getString(StringIds.business_starting_instructions), instructions));

                // A missing instruction file is logged and reported as FileNotFoundException; the
                // finally block still closes the log.
                if (!instructions.exists()) {
                    final String message = String.format(BaseApplication.appContext.getString(StringIds.business_instructions_file_does_not_exist), instructions);
                    logger.log(message);
                    throw new FileNotFoundException(message);
                }
                final List<InstructionOutcome> instructionOutcomes = readInstructions(instructions, logger);

                // An empty outcome list, such as a file holding only "--" lines or blanks, leaves
                // this true, so the success marker is still written.
                boolean allSuccessful = true;
                for (InstructionOutcome outcome : instructionOutcomes) {
                    if (outcome.status != InstructionResult.Succeeded) {
                        allSuccessful = false;
                        break;
                    }
                }
                if (allSuccessful) {
                    writeSuccessMarker(parent, logger);
                }
                return instructionOutcomes;
            } finally {
                logger.close();
            }
        } else {
            throw new FileNotFoundException(String.format(BaseApplication.appContext.getString(StringIds.business_instructions_file_directory_does_not_exist), parent));
        }
    }

    /**
     * Reads every line first, then truncates and rewrites the file. The finished file holds the
     * old "--" lines followed by one line per instruction that the execution loop reached. Parsing
     * stops at the first bad line: an InstructionException is rethrown as is, and any other
     * Throwable is wrapped in one.
     */
    public final List<InstructionOutcome> readInstructions(File instructionFile, LogWriter logger) throws InstructionException, IOException {
        final List<Instruction> toDo = new ArrayList<>();
        final List<CharSequence> done = new ArrayList<>();

        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = openInstructionReader(instructionFile, logger);
            bufferedReader = new BufferedReader(reader);
            String instruction;
            while ((instruction = bufferedReader.readLine()) != null) {
                // Blank and whitespace-only lines are skipped and are not written back, so they
                // disappear from the rewritten file.
                if (instruction.trim().length() == 0) {
                    continue;
                }

                logger.log(BaseApplication.appContext.getString(StringIds.business_read_instruction) + instruction);
                // The prefix test runs on the untrimmed line, so a line with leading spaces before
                // "--" is parsed as a new instruction.
                if (instruction.startsWith("--")) {
                    logger.log(BaseApplication.appContext.getString(StringIds.business_instruction_already_done));
                    done.add(instruction);
                } else {
                    logger.log(BaseApplication.appContext.getString(StringIds.business_creating_instruction));
                    final Instruction withInstruction;
                    try {
                        withInstruction = Instruction.parse(instruction);
                    } catch (InstructionException ex) {
                        logger.log(ex.getMessage());
                        throw ex;
                    } catch (Throwable t) {
                        logger.log(t.getMessage());
                        throw new InstructionException(t);
                    }
                    logger.log(BaseApplication.appContext.getString(StringIds.business_created_instruction) + withInstruction.name);
                    toDo.add(withInstruction);
                }
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }

            if (reader != null) {
                reader.close();
            }
        }

        FileWriter writer = null;
        try {
            // Opening without append truncates the file. Closing it in finally flushes whatever
            // executeInstructions has written, even if that method throws.
            writer = new FileWriter(instructionFile);
            logger.log(String.format(BaseApplication.appContext.getString(StringIds.business_writing_completed_instructions), done.size()));
            for (CharSequence completed : done) {
                writer.write(String.format("%s\n", completed));
            }
            return executeInstructions(toDo, writer, logger);

        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Writes the success marker file to the given directory.
     *
     * @param parent Directory containing the instructions file
     */
    public final void writeSuccessMarker(File parent, LogWriter logger) throws IOException {
        final File successFile = new File(parent, "DeploySuccessful.txt");
        logger.log(BaseApplication.appContext.getString(StringIds.business_writing_success_marker_file) + successFile);
        AppFiles.writeText(successFile, "");
        logger.log(BaseApplication.appContext.getString(StringIds.business_successfully_deployed_updates));
    }

    /**
     * A FileNotFoundException from FileReader, which also covers files that exist but cannot be
     * opened, is logged and rethrown as CouldNotAccessInstructionFileException.
     */
    public final FileReader openInstructionReader(File instructionFile, LogWriter logger) throws CouldNotAccessInstructionFileException {
        FileReader result;
        try {
            logger.log(BaseApplication.appContext.getString(StringIds.business_opening_instruction_file));
            result = new FileReader(instructionFile);
        } catch (FileNotFoundException ex) {
            final String message = String.format(BaseApplication.appContext.getString(StringIds.business_instructions_file_access), ex.getMessage());
            logger.log(message);
            throw new CouldNotAccessInstructionFileException(message);
        }
        return result;
    }

    /**
     * No failure from execute stops the loop; each one becomes an outcome. Only IOExceptions from
     * writing to done escape. For example, a successful "copy\ta\tb" followed by a failed
     * "delete\tc" writes "--copy\ta\tb" and "delete\tc", with outcomes Succeeded and
     * NonCriticalFailure.
     */
    public final List<InstructionOutcome> executeInstructions(Collection<Instruction> instructions, FileWriter done, LogWriter logger) throws IOException {
        logger.log(String.format(BaseApplication.appContext.getString(StringIds.business_processing_instructions), instructions.size()));
        List<InstructionOutcome> instructionOutcomes = new ArrayList<>();
        for (Instruction instuction : instructions) {
            InstructionOutcome outcome;
            try {
                logger.log(BaseApplication.appContext.getString(StringIds.business_executing_instruction, instuction.name));
                instuction.execute();
                outcome = createOutcome(instuction, InstructionResult.Succeeded);
            } catch (NonCriticalInstructionFailureException ex) {
                logger.log(BaseApplication.appContext.getString(StringIds.business_non_critical_instruction_failed, instuction.name));
                outcome = createOutcome(instuction, InstructionResult.NonCriticalFailure);
                ex.getMessage();
                done.write(instuction.name + "\n");
            } catch (InstructionFailedException ex) {
                logger.log(ex.getMessage());
                outcome = createOutcome(instuction, InstructionResult.Failure);
                ex.getMessage();
                recordFailure(done, logger, instuction);
            } catch (Throwable t) {
                logger.log(String.format(BaseApplication.appContext.getString(StringIds.business_instruction_failed_exception_message), instuction.name, t.getMessage()));
                outcome = createOutcome(instuction, InstructionResult.Failure);
                t.getMessage();
                recordFailure(done, logger, instuction);
            }

            instructionOutcomes.add(outcome);

            // Only successes get the "--" prefix that makes readInstructions skip them next time.
            if (outcome.status == InstructionResult.Succeeded) {
                done.write("--" + instuction.name + "\n");
                logger.log(String.format(BaseApplication.appContext.getString(StringIds.business_log_instruction_message), instuction));
            }
        }

        return instructionOutcomes;
    }

    /**
     * Checks whether the instruction file refers to the launch widget directory.
     */
    public boolean containsLaunchWidget(File instructions) {
        boolean containsLaunchWidget = false;
        try {
            containsLaunchWidget = AppFiles.readText(instructions).contains(ResourceFileManager.getLaunchWidgetDir().getPath());
        } catch (Exception ex) {
            FileLogger.log(null, LogSeverity.Error, ex, "Error processing instructionsContainLaunchWidget()", null);
        }

        return containsLaunchWidget;
    }

    /**
     * Writes the line back without the "--" prefix, so the next run parses and retries it.
     */
    public static void recordFailure(FileWriter doneWriter, LogWriter logger, Instruction instuction) throws IOException {
        logger.log(String.format(BaseApplication.appContext.getString(StringIds.business_instruction_execution_failed), instuction.name));
        doneWriter.write(instuction.name + "\n");
    }

    /**
     * fileName is only the last path segment of source, so the target of a copy or move is not
     * recorded.
     */
    public final InstructionOutcome createOutcome(Instruction instruction, InstructionResult status) {
        InstructionOutcome outcome = new InstructionOutcome();
        outcome.fileName = instruction.source.getName();
        outcome.description = instruction.getType();
        outcome.status = status;
        return outcome;
    }
}
