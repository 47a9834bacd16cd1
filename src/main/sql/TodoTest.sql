-- Base de dades inclosa amb l'aplicació (assets/TodoTest.zip, entrada TodoTest.sqlite).
-- Es genera amb: sqlite3 TodoTest.sqlite < TodoTest.sql
-- DataBaseHelper llegeix les taules amb SELECT * per posició: cal mantenir l'ordre de les columnes.
BEGIN;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('es_ES');

CREATE TABLE Parametres (Id INTEGER PRIMARY KEY, VersioBBDD REAL, UltimaSync TEXT, IniciBBDD TEXT);
CREATE TABLE Preguntes (IdPregunta INTEGER PRIMARY KEY, Imatge TEXT, RespCorrecta TEXT, IdTema INTEGER, ImgExpl1 TEXT, ImgExpl2 TEXT, ImgExpl3 TEXT);
CREATE TABLE Preguntes_Desc (IdPregunta INTEGER, IdIdioma INTEGER, Pregunta TEXT, RespA TEXT, RespB TEXT, RespC TEXT, Explicacio TEXT, PeuImgExpl1 TEXT, PeuImgExpl2 TEXT, PeuImgExpl3 TEXT, PRIMARY KEY (IdPregunta, IdIdioma));
CREATE TABLE Tests (IdTest INTEGER PRIMARY KEY, Permis TEXT, TipusTest INTEGER, NumTest INTEGER, IdTema INTEGER);
CREATE TABLE Tests_Detall (IdTest INTEGER, NumPregunta INTEGER, IdPregunta INTEGER, PRIMARY KEY (IdTest, NumPregunta));
CREATE TABLE NTemes (IdTema INTEGER PRIMARY KEY, Permis TEXT, IdPare INTEGER, NumTema INTEGER);
CREATE TABLE NTemes_Desc (IdTema INTEGER, IdIdioma INTEGER, Titol TEXT, PRIMARY KEY (IdTema, IdIdioma));
CREATE TABLE Historial_Tests (IdTest INTEGER, TotalFets INTEGER, TotalAprovats INTEGER, TotalErrors INTEGER, ErrsUltimFet INTEGER, DataUltimFet TEXT);
CREATE TABLE Historial_Temes (Permis TEXT, PregsXTema TEXT, FallosXTema TEXT);
CREATE TABLE Historial_Errors (IdPregunta INTEGER, Permis TEXT);
CREATE TABLE Tmp_Respostes (IdTest INTEGER, Respostes TEXT);

-- IniciBBDD buit: getDiesFromIniciBBDD hi posa la data del primer ús.
INSERT INTO Parametres VALUES (0, 1.05, '2016-02-01 12:00:00', '');

-- Els 13 temes del permís B (idioma 1 = castellà)
CREATE TEMP TABLE Tema (Id INTEGER, Titol TEXT);
INSERT INTO Tema VALUES
(1,'El conductor y el vehículo'),(2,'La vía y sus usuarios'),(3,'Señales'),(4,'Velocidad'),
(5,'Prioridad de paso'),(6,'Adelantamientos'),(7,'Paradas y estacionamientos'),(8,'Alumbrado'),
(9,'Documentación'),(10,'Alcohol, drogas y factores de riesgo'),(11,'Seguridad pasiva y primeros auxilios'),
(12,'Mecánica y mantenimiento'),(13,'Conducción eficiente y medio ambiente');
INSERT INTO NTemes SELECT Id, 'B', 0, Id FROM Tema;
INSERT INTO NTemes_Desc SELECT Id, 1, Titol FROM Tema;

-- Preguntes: Ok és la resposta correcta, W1 i W2 les incorrectes (W2 buida: només dues respostes).
-- Grup: G general, M moto i ciclomotor, T remolc, P camió i autobús, R mercaderies perilloses.
-- Img 1: imatge 'pNNNN.jpg' (NNNN = IdPregunta).
CREATE TEMP TABLE Q (Id INTEGER PRIMARY KEY, T INTEGER, G TEXT, Img INTEGER, Preg TEXT, Ok TEXT, W1 TEXT, W2 TEXT);
INSERT INTO Q VALUES
(1,1,'G',0,'¿Qué permiso de conducción se necesita para conducir un turismo cuya masa máxima autorizada es de 3.500 kg?','El permiso de la clase B.','El permiso de la clase C1.','El permiso de la clase C.'),
(2,1,'G',0,'¿Cuántas plazas, incluida la del conductor, puede tener como máximo un automóvil que se conduce con el permiso de la clase B?','Nueve.','Siete.','Doce.'),
(3,1,'G',0,'¿Qué edad mínima se exige para obtener el permiso de la clase B?','18 años.','17 años.','21 años.'),
(4,2,'G',0,'En una autovía con dos carriles para su sentido de circulación, ¿por qué carril debe circular normalmente?','Por el de la derecha, y utilizar el izquierdo para adelantar.','Por el de la izquierda.','Por cualquiera de los dos, indistintamente.'),
(5,2,'G',0,'Fuera de poblado, en una vía sin arcén ni acera, ¿por qué lado deben circular los peatones como norma general?','Por la izquierda.','Por la derecha.',''),
(6,2,'G',0,'¿Está permitido circular marcha atrás por una autopista o autovía?','No, está prohibido.','Sí, si se hace a poca velocidad.',''),
(7,2,'G',0,'¿Qué es el arcén?','La franja longitudinal junto a la calzada que no está destinada al uso de vehículos automóviles, salvo en circunstancias excepcionales.','La parte de la vía destinada a la circulación de vehículos.','La zona reservada para estacionar en vías urbanas.'),
(8,3,'G',1,'¿Qué le obliga a hacer esta señal?','A detenerse ante la línea de detención y ceder el paso.','A ceder el paso, sin necesidad de detenerse si no viene nadie.','A detenerse solo si se acercan otros vehículos.'),
(9,3,'G',1,'¿Qué indica esta señal?','Que debe ceder el paso a los vehículos que circulan por la vía a la que se aproxima.','Que tiene prioridad en la próxima intersección.','Que está prohibido el paso.'),
(10,3,'G',1,'¿Qué indica esta señal?','Que está prohibido adelantar.','Que tiene prioridad sobre los vehículos que vienen en sentido contrario.','Que la calzada es de doble sentido.'),
(11,3,'G',0,'Un agente de la circulación levanta el brazo verticalmente. ¿Qué significa?','Que deben detenerse todos los usuarios que se acerquen a él, salvo los que no puedan hacerlo con seguridad.','Que los vehículos pueden continuar con precaución.','Que solo deben detenerse los vehículos que se acercan de frente.'),
(12,3,'G',0,'Según el orden de prioridad, ¿qué señalización prevalece sobre todas las demás?','Las señales y órdenes de los agentes de la circulación.','Los semáforos.','Las señales verticales.'),
(13,3,'G',0,'¿Qué significa un semáforo con luz amarilla intermitente?','Que se puede pasar extremando la precaución y, en su caso, cediendo el paso.','Que hay que detenerse como ante una luz roja.','Que solo pueden pasar los vehículos que giran.'),
(14,3,'G',1,'Con carácter general, ¿se puede atravesar o circular sobre una línea longitudinal continua como la de la imagen?','No.','Sí, si no viene ningún vehículo de frente.',''),
(15,3,'G',0,'¿Qué indican las señales de fondo amarillo?','Que la señalización es provisional, normalmente por obras.','Que son señales de orientación.','Que la vía es de peaje.'),
(16,3,'G',1,'¿Qué indica esta señal?','Curva peligrosa hacia la derecha.','Obligación de girar a la derecha.','Prohibido girar a la derecha.'),
(17,4,'G',0,'¿Cuál es la velocidad máxima a la que puede circular un turismo por una autopista?','120 km/h.','100 km/h.','130 km/h.'),
(18,4,'G',0,'¿Cuál es la velocidad máxima de un turismo en una carretera convencional?','90 km/h.','100 km/h.','80 km/h.'),
(19,4,'G',0,'En una vía urbana con un único carril por sentido de circulación, ¿cuál es la velocidad máxima genérica?','30 km/h.','50 km/h.','20 km/h.'),
(20,4,'G',0,'Como norma general, ¿a qué velocidad mínima debe circular un turismo por una autopista?','60 km/h.','40 km/h.','80 km/h.'),
(21,5,'G',0,'En una intersección sin señalizar, ¿quién tiene prioridad de paso?','Los vehículos que se aproximan por la derecha.','Los vehículos que se aproximan por la izquierda.','El vehículo que circula a mayor velocidad.'),
(22,5,'G',0,'En una glorieta, ¿quién tiene prioridad de paso como norma general?','Los vehículos que ya circulan por la glorieta.','Los vehículos que pretenden entrar en ella.','Los vehículos de mayor tamaño.'),
(23,5,'G',0,'Un vehículo prioritario se acerca con las señales luminosas y acústicas en funcionamiento. ¿Qué debe hacer?','Facilitarle el paso, apartándose normalmente a la derecha o deteniéndose si es necesario.','Acelerar para no entorpecer su marcha.','Nada, si circula por su carril.'),
(24,5,'G',0,'En un estrechamiento sin señalizar en el que no caben dos vehículos, ¿quién tiene preferencia como norma general?','El vehículo que haya entrado primero.','El vehículo de mayor tamaño.','El vehículo que circula más deprisa.'),
(25,6,'G',0,'Al adelantar a un ciclista fuera de poblado, ¿qué separación lateral mínima debe dejar?','1,5 metros.','1 metro.','0,5 metros.'),
(26,6,'G',0,'Cuando otro vehículo le está adelantando, usted debe...','ceñirse a la derecha y no aumentar la velocidad.','aumentar la velocidad para que acabe antes la maniobra.','frenar bruscamente.'),
(27,6,'G',0,'Como norma general, ¿por qué lado se debe adelantar?','Por la izquierda.','Por la derecha.',''),
(28,7,'G',0,'¿Qué es una parada?','Una inmovilización de no más de dos minutos sin que el conductor abandone el vehículo.','Una inmovilización de hasta diez minutos.','Cualquier inmovilización en la que el conductor abandona el vehículo.'),
(29,7,'G',0,'¿Está permitido estacionar sobre un paso para peatones?','No.','Sí, durante poco tiempo.',''),
(30,7,'G',0,'¿Qué indica una línea amarilla continua pintada en el bordillo?','Que está prohibido parar y estacionar.','Que solo está prohibido estacionar.','Que es una zona de carga y descarga.'),
(31,8,'G',0,'Al circular por un túnel iluminado, ¿qué alumbrado debe llevar encendido?','El de corto alcance o de cruce.','Ninguno, porque el túnel está iluminado.','Solo el de posición.'),
(32,8,'G',0,'¿Cuándo se puede utilizar la luz antiniebla trasera?','Con niebla espesa, lluvia o nevada muy intensas o nubes densas de polvo o humo.','Siempre que se circule de noche.','En cualquier túnel.'),
(33,8,'G',0,'Si circula de noche con el alumbrado de largo alcance y se cruza con otro vehículo, debe...','cambiarlo por el de cruce para no deslumbrar.','mantenerlo encendido.','apagar todas las luces.'),
(34,9,'G',0,'¿Cuándo debe pasar la primera inspección técnica (ITV) un turismo particular nuevo?','A los cuatro años.','A los dos años.','Al año.'),
(35,9,'G',0,'¿Con cuántos puntos cuenta el permiso de un conductor novel?','Con 8 puntos.','Con 12 puntos.','Con 15 puntos.'),
(36,9,'G',0,'¿Es obligatorio tener asegurado el vehículo para circular?','Sí, con el seguro obligatorio de responsabilidad civil.','No, el seguro es voluntario.',''),
(37,10,'G',0,'Para un conductor en general, ¿cuál es la tasa máxima de alcohol en aire espirado?','0,25 miligramos por litro.','0,15 miligramos por litro.','0,50 miligramos por litro.'),
(38,10,'G',0,'Durante los dos primeros años desde la obtención del permiso, ¿cuál es la tasa máxima de alcohol en aire espirado?','0,15 miligramos por litro.','0,25 miligramos por litro.','0,30 miligramos por litro.'),
(39,10,'G',0,'En un viaje largo, ¿cada cuánto tiempo se recomienda descansar?','Cada dos horas o unos 200 kilómetros.','Cada seis horas.','Solo cuando se note sueño.'),
(40,10,'G',0,'¿Puede utilizar el teléfono móvil sujetándolo con la mano mientras conduce?','No, está prohibido.','Sí, si circula a poca velocidad.','Sí, en vías urbanas.'),
(41,11,'G',0,'¿Qué deben utilizar los menores de estatura igual o inferior a 135 cm que viajan en un turismo?','Un sistema de retención infantil homologado y adaptado a su talla y peso.','Solo el cinturón de seguridad del vehículo.','Nada, si viajan en los asientos traseros.'),
(42,11,'G',0,'Ante un accidente, ¿cuál es el orden correcto de actuación?','Proteger, avisar y socorrer.','Socorrer, avisar y proteger.','Avisar, socorrer y proteger.'),
(43,11,'G',0,'¿A qué número de teléfono se debe llamar para avisar de un accidente?','Al 112.','Al 010.','Al 060.'),
(44,11,'G',0,'Si su vehículo queda inmovilizado en la calzada, ¿dónde debe colocar los triángulos de preseñalización de peligro?','A 50 metros como mínimo y de forma que sean visibles desde 100 metros.','Justo detrás del vehículo.','A 10 metros del vehículo.'),
(45,11,'G',0,'Como norma general, ¿se debe quitar el casco a un motorista herido en un accidente?','No.','Sí, siempre.',''),
(46,12,'G',0,'¿Cuál es la profundidad mínima del dibujo de los neumáticos de un turismo?','1,6 milímetros.','1 milímetro.','3 milímetros.'),
(47,12,'G',0,'¿Cuándo se debe comprobar la presión de los neumáticos?','Con los neumáticos fríos.','Después de un largo recorrido.','Es indiferente.'),
(48,12,'G',0,'Si durante la marcha se enciende el testigo de presión de aceite, ¿qué debe hacer?','Detenerse en cuanto sea posible y comprobar el nivel de aceite.','Continuar hasta el final del viaje.','Aumentar la velocidad.'),
(49,13,'G',0,'En un motor de gasolina, ¿cuándo conviene cambiar a una marcha más larga para ahorrar combustible?','Entre 2.000 y 2.500 revoluciones por minuto.','Por encima de 4.000 revoluciones por minuto.','Lo más tarde posible.'),
(50,13,'G',0,'¿Cuál de estas acciones aumenta el consumo de combustible?','Circular a alta velocidad con las ventanillas abiertas.','Mantener una velocidad uniforme.','Aprovechar la inercia del vehículo.'),
(51,13,'G',0,'¿Qué distintivo ambiental corresponde a un turismo eléctrico de batería?','El distintivo Cero emisiones.','El distintivo C.','El distintivo ECO.'),
(52,8,'M',0,'¿Deben llevar encendido el alumbrado de cruce las motocicletas cuando circulan de día?','Sí.','No, solo de noche.',''),
(53,11,'M',0,'¿Quién debe usar casco en una motocicleta?','El conductor y el pasajero.','Solo el conductor.','Solo en vías interurbanas.'),
(54,1,'M',0,'Con carácter general, ¿a partir de qué edad puede viajar un pasajero en una motocicleta?','A partir de 12 años.','A partir de 5 años.','A partir de 16 años.'),
(55,9,'M',0,'¿Qué edad mínima se exige para obtener el permiso de la clase AM?','15 años.','14 años.','16 años.'),
(56,4,'M',0,'¿Cuál es la velocidad máxima a la que puede circular un ciclomotor?','45 km/h.','50 km/h.','60 km/h.'),
(57,12,'M',0,'¿Cómo se debe frenar normalmente una motocicleta en una recta?','Con los dos frenos a la vez y de forma progresiva.','Solo con el freno trasero.','Solo con el freno delantero y de golpe.'),
(58,9,'M',0,'¿Qué edad mínima se exige para obtener el permiso de la clase A2?','18 años.','16 años.','20 años.'),
(59,4,'T',0,'¿Cuál es la velocidad máxima de un turismo con remolque en una autopista?','90 km/h.','100 km/h.','120 km/h.'),
(60,4,'T',0,'¿Cuál es la velocidad máxima de un turismo con remolque en una carretera convencional?','80 km/h.','90 km/h.','70 km/h.'),
(61,1,'T',0,'Un remolque ligero es aquel cuya masa máxima autorizada no excede de...','750 kg.','1.500 kg.','3.500 kg.'),
(62,12,'T',0,'Antes de iniciar la marcha con un remolque, ¿qué debe comprobar?','El enganche, el cable de seguridad y el funcionamiento del alumbrado del remolque.','Solo la presión de los neumáticos del turismo.','Nada, si el remolque está vacío.'),
(63,10,'P',0,'¿Cuánto tiempo puede conducir, como máximo, el conductor de un camión o de un autobús antes de hacer una pausa?','Cuatro horas y media.','Seis horas.','Dos horas.'),
(64,10,'P',0,'¿Cuál es el tiempo máximo de conducción diaria de un conductor profesional?','Nueve horas, ampliable a diez dos veces por semana.','Doce horas.','Ocho horas, sin excepciones.'),
(65,12,'P',0,'¿Para qué sirve el tacógrafo?','Para registrar la velocidad, la distancia recorrida y los tiempos de conducción y descanso.','Para medir el consumo de combustible.','Para medir la presión de los neumáticos.'),
(66,4,'P',0,'¿Cuál es la velocidad máxima de un camión en una autopista?','90 km/h.','100 km/h.','80 km/h.'),
(67,4,'P',0,'¿Cuál es la velocidad máxima de un autobús en una autopista?','100 km/h.','90 km/h.','120 km/h.'),
(68,2,'P',0,'En un túnel, ¿qué distancia mínima debe guardar un vehículo de más de 3.500 kg con el vehículo que le precede?','150 metros o un intervalo de 6 segundos.','50 metros.','100 metros o un intervalo de 2 segundos.'),
(69,9,'P',0,'Con carácter general, ¿qué edad mínima se exige para obtener el permiso de la clase D?','24 años.','21 años.','18 años.'),
(70,9,'P',0,'Con carácter general, ¿qué edad mínima se exige para obtener el permiso de la clase C?','21 años.','18 años.','24 años.'),
(71,3,'R',1,'En el panel naranja de la imagen, ¿qué indica el número de la parte inferior?','El número ONU de la materia.','El número de identificación del peligro.','La masa de la carga en toneladas.'),
(72,3,'R',0,'En un panel naranja con números, ¿qué indica el número de la parte superior?','El número de identificación del peligro.','El número ONU de la materia.','El teléfono de emergencias de la empresa.'),
(73,3,'R',0,'¿Qué indica la letra X delante del número de identificación del peligro?','Que la materia reacciona de forma peligrosa con el agua.','Que la materia es explosiva.','Que la cisterna está vacía.'),
(74,3,'R',0,'En el número de identificación del peligro, ¿qué indica que una cifra se repita?','Que el peligro se intensifica.','Que se transportan dos materias distintas.','Que el peligro es menor.'),
(75,9,'R',0,'¿Cuántos años es válido el certificado de formación ADR del conductor?','5 años.','10 años.','2 años.'),
(76,1,'R',0,'¿Qué materias forman la clase 1 del ADR?','Las materias y objetos explosivos.','Los gases.','Las materias radiactivas.'),
(77,1,'R',0,'¿A qué materias corresponde la clase 7 del ADR?','A las materias radiactivas.','A los líquidos inflamables.','A las materias corrosivas.'),
(78,9,'R',0,'Según el ADR, ¿dónde se deben llevar las instrucciones escritas?','En la cabina, al alcance de la tripulación.','Dentro del compartimento de carga.','En la sede de la empresa expedidora.'),
(79,1,'R',0,'¿A qué materias corresponde la clase 3 del ADR?','A los líquidos inflamables.','A los gases.','A los peróxidos orgánicos.'),
(80,12,'R',0,'En una cisterna parcialmente llena, ¿qué efecto tiene el movimiento del líquido al frenar?','Empuja el vehículo hacia delante y puede alargar la distancia de frenado.','Ninguno.','Reduce la distancia de frenado.');

-- Explicacions (només permís B). Imatge 'eNNNN_k.jpg' per a cada peu k no buit.
CREATE TEMP TABLE E (Id INTEGER PRIMARY KEY, Txt TEXT, P1 TEXT, P2 TEXT, P3 TEXT);
INSERT INTO E VALUES
(8,'La señal de detención obligatoria (STOP) obliga a detenerse ante la línea de detención o, si no la hay, antes de entrar en la intersección, y a ceder el paso a los vehículos que circulan por la vía a la que se aproxima.','Señal de detención obligatoria o STOP.','Línea de detención.',''),
(22,'En las glorietas, los vehículos que ya circulan por el anillo tienen prioridad sobre los que pretenden entrar, salvo que la señalización indique otra cosa.','Glorieta con señal de ceda el paso en la entrada.','',''),
(31,'En los túneles y pasos inferiores es obligatorio llevar encendido el alumbrado de corto alcance o de cruce, aunque estén iluminados.','','',''),
(38,'Durante los dos años siguientes a la obtención del permiso, los conductores no pueden superar 0,3 gramos de alcohol por litro de sangre ni 0,15 miligramos por litro de aire espirado.','','',''),
(44,'Los triángulos se colocan a 50 metros como mínimo, uno por delante y otro por detrás del vehículo, de forma que sean visibles desde 100 metros. En vías de sentido único o de más de tres carriles basta con uno, situado por detrás.','Colocación en una vía de doble sentido.','Colocación en una vía de sentido único.',''),
(46,'Las ranuras principales del dibujo deben tener al menos 1,6 milímetros de profundidad. Con menos profundidad aumentan la distancia de frenado y el riesgo de aquaplaning.','','','');

-- La resposta correcta va a la posició Id % 3 (Id % 2 si només n'hi ha dues).
INSERT INTO Preguntes
SELECT q.Id, CASE WHEN q.Img THEN printf('p%04d.jpg', q.Id) ELSE '' END,
	char(65 + q.Id % (CASE WHEN q.W2 = '' THEN 2 ELSE 3 END)), q.T,
	CASE WHEN ifnull(e.P1, '') <> '' THEN printf('e%04d_1.jpg', q.Id) ELSE '' END,
	CASE WHEN ifnull(e.P2, '') <> '' THEN printf('e%04d_2.jpg', q.Id) ELSE '' END,
	CASE WHEN ifnull(e.P3, '') <> '' THEN printf('e%04d_3.jpg', q.Id) ELSE '' END
FROM Q q LEFT JOIN E e ON e.Id = q.Id;

INSERT INTO Preguntes_Desc
SELECT q.Id, 1, q.Preg,
	CASE p.RespCorrecta WHEN 'A' THEN q.Ok ELSE q.W1 END,
	CASE p.RespCorrecta WHEN 'A' THEN q.W1 WHEN 'B' THEN q.Ok ELSE q.W2 END,
	CASE p.RespCorrecta WHEN 'C' THEN q.Ok ELSE q.W2 END,
	ifnull(e.Txt, ''), ifnull(e.P1, ''), ifnull(e.P2, ''), ifnull(e.P3, '')
FROM Q q JOIN Preguntes p ON p.IdPregunta = q.Id LEFT JOIN E e ON e.Id = q.Id;

-- Tipus de test per permís (TipusTest.vesALlistaTest), grups preferits i nombre de tests.
-- El tipus 2 (B per temes) té Nt tests per cada tema; la resta, IdTema 0.
CREATE TEMP TABLE TT (O INTEGER PRIMARY KEY, Permis TEXT, TipusTest INTEGER, Pref TEXT, Nt INTEGER);
INSERT INTO TT (Permis, TipusTest, Pref, Nt) VALUES
('B',3,'',3),('B',1,'',2),('B',2,'',2),('A',15,'M',2),('A',6,'M',2),('AM',12,'M',2),('AM',5,'M',2),
('C',21,'P',2),('C',7,'P',2),('D',22,'P',2),('D',8,'P',2),('EB',24,'T',2),('EB',9,'T',2),
('EC',26,'TP',2),('EC',25,'TP',2),('BTP',23,'',2),('BTP',10,'',2),
('ADR',17,'R',2),('ADR',18,'R',2),('ADR',19,'R',2),('ADR',20,'R',2),
('REP',27,'',2),('REP',28,'',2),('REP',29,'',2),('REP',30,'',2),('REP',31,'',2),('REP',32,'',2),('REP',33,'',2),('REP',34,'',2);

WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 13)
INSERT INTO Tests
SELECT row_number() OVER (ORDER BY tt.O, th.i, k.i), tt.Permis, tt.TipusTest, k.i,
	CASE WHEN tt.TipusTest = 2 THEN th.i ELSE 0 END
FROM TT tt JOIN n th ON th.i <= CASE WHEN tt.TipusTest = 2 THEN 13 ELSE 1 END JOIN n k ON k.i <= tt.Nt;

-- Cada test agafa, sense repetir, les preguntes del seu grup, després les generals (en un test per
-- temes, primer les del tema) i la resta, en un ordre pseudoaleatori fix; el nombre és el de
-- DataBaseHelper.getTestNumPregs (30 per a B, REP i ADR 17; 20 per a la resta).
INSERT INTO Tests_Detall
SELECT IdTest, row_number() OVER (PARTITION BY IdTest ORDER BY (Id * Id * 7919 + Id * IdTest * 104729) % 8191, Id), Id
FROM (SELECT t.IdTest, q.Id,
		row_number() OVER (PARTITION BY t.IdTest ORDER BY
			CASE WHEN instr(tt.Pref, q.G) THEN 0 WHEN q.G = 'G' THEN 1 ELSE 2 END,
			t.IdTema > 0 AND q.T <> t.IdTema, q.Id * 7919 * (t.IdTest * 7 + 3) % 1000003) AS r,
		CASE WHEN t.Permis IN ('B', 'REP') OR t.TipusTest = 17 THEN 30 ELSE 20 END AS n
	FROM Tests t JOIN TT tt ON tt.Permis = t.Permis AND tt.TipusTest = t.TipusTest, Q q)
WHERE r <= n;

COMMIT;
