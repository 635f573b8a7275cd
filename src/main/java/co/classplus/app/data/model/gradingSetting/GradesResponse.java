package co.classplus.app.data.model.gradingSetting;

/** The server's answer to the grades call: {"grades": {...}}. */
public class GradesResponse {
    private GradingSetting grades;

    public GradingSetting getGrades() {
        return grades;
    }
}
