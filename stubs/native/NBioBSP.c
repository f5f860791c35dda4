/*
 * Stand-in da biblioteca nativa NBioBSP (leitor de impressão digital), que não é reconstruída aqui.
 * Traz só as funções que wfr.util.biometry.fingerprint.nitgen.Hamster chama, com as estruturas
 * dispostas como Hamster as declara. O dedo é lido do arquivo cujo nome está na variável de
 * ambiente NBIOBSP_FINGER_FILE: sem variável, NBioAPI_OpenDevice falha; com um arquivo que não
 * existe, NBioAPI_Capture esgota o tempo; senão a captura chama o callback com o texto do arquivo
 * como imagem e o FIR em texto é calculado do conteúdo e do propósito da captura.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FINGER_VAR "NBIOBSP_FINGER_FILE"

#define NBioAPIERROR_NONE             0
#define NBioAPIERROR_INVALID_HANDLE   0x01
#define NBioAPIERROR_DEVICE_OPEN_FAIL 0x100
#define NBioAPIERROR_CAPTURE_TIMEOUT  0x203

typedef struct {
	int dwQuality;
	char *lpImageBuf;
	void *lpReserved;
} NBioAPI_WINDOW_CALLBACK_PARAM_0;

typedef int (*NBioAPI_WINDOW_CALLBACK_0)(NBioAPI_WINDOW_CALLBACK_PARAM_0 *param, void *userParam);

typedef struct {
	int CallBackType;
	NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
	void *UserCallBackParam;
} NBioAPI_CALLBACK_INFO_0;

/* Só o início da estrutura, até o callback de captura, é lido. */
typedef struct {
	int Length;
	int WindowStyle;
	int ParentWnd;
	int FingerWnd;
	NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo;
} NBioAPI_WINDOW_OPTION;

typedef struct {
	int IsWideChar;
	char *TextFIR;
} NBioAPI_FIR_TEXTENCODE;

static char *image = NULL;
static char firText[64];

int NBioAPI_Init(int *phBSP) {
	*phBSP = 1;
	return NBioAPIERROR_NONE;
}

int NBioAPI_Terminate(int hBSP) {
	free(image);
	image = NULL;
	return NBioAPIERROR_NONE;
}

int NBioAPI_OpenDevice(int hBSP, short deviceID) {
	const char *file = getenv(FINGER_VAR);
	return file == NULL || *file == '\0' ? NBioAPIERROR_DEVICE_OPEN_FAIL : NBioAPIERROR_NONE;
}

int NBioAPI_CloseDevice(int hBSP, short deviceID) {
	return NBioAPIERROR_NONE;
}

int NBioAPI_Capture(int hBSP, short purpose, int *phCapturedFIR, int timeout, int *auditData,
		NBioAPI_WINDOW_OPTION *winOption) {
	const char *file = getenv(FINGER_VAR);
	FILE *f = file == NULL ? NULL : fopen(file, "rb");
	long length, i;
	unsigned long long hash = 14695981039346656037ULL;
	NBioAPI_WINDOW_CALLBACK_PARAM_0 param;

	if (f == NULL)
		return NBioAPIERROR_CAPTURE_TIMEOUT;
	fseek(f, 0, SEEK_END);
	length = ftell(f);
	fseek(f, 0, SEEK_SET);
	free(image);
	image = calloc(length + 1, 1);
	length = (long) fread(image, 1, length, f);
	fclose(f);

	/* FNV-1a do conteúdo seguido do propósito */
	for (i = 0; i < length; i++)
		hash = (hash ^ (unsigned char) image[i]) * 1099511628211ULL;
	hash = (hash ^ (unsigned short) purpose) * 1099511628211ULL;
	snprintf(firText, sizeof(firText), "AQAAAB%02X%016llX", (unsigned) purpose, hash);

	if (winOption != NULL && winOption->CaptureCallBackInfo.CallBackFunction != NULL) {
		param.dwQuality = 100;
		param.lpImageBuf = image;
		param.lpReserved = NULL;
		winOption->CaptureCallBackInfo.CallBackFunction(&param, winOption->CaptureCallBackInfo.UserCallBackParam);
	}
	*phCapturedFIR = 1;
	return NBioAPIERROR_NONE;
}

int NBioAPI_GetTextFIRFromHandle(int hBSP, int hFIR, NBioAPI_FIR_TEXTENCODE *pTextFIR, int isSave) {
	if (hFIR == 0)
		return NBioAPIERROR_INVALID_HANDLE;
	pTextFIR->IsWideChar = 0;
	pTextFIR->TextFIR = firText;
	return NBioAPIERROR_NONE;
}

int NBioAPI_FreeFIRHandle(int hBSP, int hFIR) {
	return NBioAPIERROR_NONE;
}
